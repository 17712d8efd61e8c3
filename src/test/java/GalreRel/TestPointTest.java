/*
 * Checks that isCross reports two points whose probe wires cross and that the pair no longer
 * crosses after swap. It repeats the crossing check with the probes on the x = 0 line.
 */
package GalreRel;

import static org.junit.Assert.*;

import org.junit.Test;

public class TestPointTest
{
  @Test
  public void crossingWiresAreFoundAndSwappingUncrossesThem ()
  {
    TestPoint first = new TestPoint (6.1, 4.0, 0.2);
    TestPoint second = new TestPoint (6.5, 4.7, 0.2);
    // The lower point gets the upper probe and the higher point the lower probe, so the two wires
    // cross.
    first.m_Probe = new FixProbe (5.08, 5.08);
    second.m_Probe = new FixProbe (5.08, 2.54);
    assertTrue (first.isCross (second));

    first.swap (second);
    assertFalse (first.isCross (second));

    // the same wires two grid steps to the left: probes on the x = 0 line
    first = new TestPoint (1.02, 4.0, 0.2);
    second = new TestPoint (1.42, 4.7, 0.2);
    first.m_Probe = new FixProbe (0.0, 5.08);
    second.m_Probe = new FixProbe (0.0, 2.54);
    assertTrue (first.isCross (second));
  }
}
