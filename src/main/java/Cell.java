/**
 * One board position, as kept in GameGrid's per-zone lists.
 */
public class Cell {
    public int column;
    public int row;

    /**
     * Column comes first, the reverse of the cells[row][column] order used with GameGrid.
     */
    public Cell(int column, int row) {
        this.column = column;
        this.row = row;
    }
}
