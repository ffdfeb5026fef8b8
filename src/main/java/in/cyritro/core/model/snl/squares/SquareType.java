/*
 * Three kinds of board square: a plain Square, a Ladder or a Snake.
 */
package in.cyritro.core.model.snl.squares;

public enum SquareType {
    Square,
    Ladder,
    Snake;
}
