/*
 * A candidate probe position: x and y coordinates plus a counter, m_number, that callers
 * increment. test reports whether a TestPoint lies within a given Euclidean radius. compareTo
 * orders probes by distance from the origin, nearest first.
 */
package GalreRel;

public class FixProbe implements Comparable
{
  public double x , y;
  public int m_number;

  public FixProbe (double a_x, double a_y)
  {
    x = a_x ;
    y = a_y ;
    m_number = 0;
  }

  public FixProbe ()
  {
    this (0.0, 0.0);
  }

  public boolean test (TestPoint a_TestPoint, double a_radius)
  {
    if (Math.sqrt((a_TestPoint.x - x)*(a_TestPoint.x - x) +
                     (a_TestPoint.y - y)*(a_TestPoint.y - y)) <= a_radius)
    {
      return true;
    }

    return false;
  }

  public String Outstr (boolean a_BottomSide)
  {
    if (a_BottomSide)
    {
      return "111";
    }
    else
    {
      return "222";
    }

  }

  /**
   * Equal distances give 0. Otherwise the probe nearer the origin sorts first, so (1, 0) comes
   * before (3, 4).
   */
  public int compareTo (Object a_obj)
  {
    FixProbe other = (FixProbe)a_obj;
    if (Math.sqrt((other.x * other.x) +
                     (other.y * other.y)) ==
                    Math.sqrt((x * x) +
                                 (y * y))) return 0;

    if (Math.sqrt((other.x * other.x) +
                     (other.y * other.y)) >
                    Math.sqrt((x * x) +
                                 (y * y))) return -1;

    return 1;
  }
}
