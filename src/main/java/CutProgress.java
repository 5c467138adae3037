import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/** The progress screen of a cut: done of total, in ms for FrameCutter and in bytes for ByteCutter. */
public class CutProgress extends Form
{
 private Gauge gauge;
 private int total;

 /** A total of 0 or less, an end before the start, leaves a gauge of one step. */
 public CutProgress(int total)
 {
  super("Нарезка");
  this.total = total;
  gauge = new Gauge("0 / " + total, false, Math.max(total, 1), 0);
  append(gauge);
 }

 public void update(int done)
 {
  gauge.setValue(done);
  gauge.setLabel(done + " / " + total);
 }
}
