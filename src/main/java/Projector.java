/**
 * Maps one Vec2 to another; ExpandJob and SearchNode pass node positions through it before
 * measuring or drawing them.
 */
abstract class Projector
{

    abstract Vec2 project(Vec2 vec2);

    Projector()
    {
    }
}
