/*
 * Stand-in for Oracle's oracle.spatial.network.lod.Matrix (network library stand-in in stubs/, see
 * README): a fixed-size two-dimensional table of values.
 */
package oracle.spatial.network.lod;

public class Matrix<T>
{
  private final Object[][] cells;

  public Matrix(int rows, int columns)
  {
    cells = new Object[rows][columns];
  }

  @SuppressWarnings("unchecked")
  public T get(int row, int column)
  {
    return (T)cells[row][column];
  }

  public void set(int row, int column, T value)
  {
    cells[row][column] = value;
  }

  public int getRowDimension()
  {
    return cells.length;
  }

  public int getColumnDimension()
  {
    return cells.length == 0 ? 0 : cells[0].length;
  }
}
