import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** The screen that plays the opened file. Key 1 marks the start, key 3 the end, in ms. */
public class PlayerScreen extends Canvas
{
 /** the start and end marks, the player's media time in ms */
 public int startMark;
 public int endMark;
 private byte model;
 private InputStream in;
 private Player player;
 private Timer timer;

 public PlayerScreen(byte model, String name)
 {
  this.model = model;
  setTitle(name);
 }

 /** Plays the file: on model 2 from its stream, on the others from a copy read into memory. */
 public void play(String path) throws IOException, MediaException
 {
  if (model == 2) in = Connector.openInputStream("file://" + path);
  else
  {
   byte data[] = new byte[(int) new PhoneFile(path).size()];
   DataInputStream file = Connector.openDataInputStream("file://" + path);
   file.readFully(data);
   file.close();
   in = new ByteArrayInputStream(data);
  }
  player = Manager.createPlayer(in, "audio/mpeg");
  player.start();
  timer = new Timer();
  timer.schedule(new TimerTask() {public void run() {repaint();}}, 1000, 1000);
 }

 /** Stops playback. */
 public void stop()
 {
  try {player.stop();}
  catch (Exception ex) {System.out.println("" + ex);}
 }

 /** Closes the player and all that play(path) opened. */
 public void close()
 {
  // after a failed play(path) some of them are missing
  if (timer != null) timer.cancel();
  if (player != null) player.close();
  try {in.close();}
  catch (Exception ex) {System.out.println("" + ex);}
 }

 /** The player's media time in ms; 0 once it can't tell. */
 private int time()
 {
  try {return (int) (player.getMediaTime() / 1000);}
  catch (Exception ex) {return 0;}
 }

 protected void keyPressed(int keyCode)
 {
  if (keyCode == KEY_NUM1) startMark = time();
  if (keyCode == KEY_NUM3) endMark = time();
  repaint();
 }

 protected void paint(Graphics graphics)
 {
  int seconds = time() / 1000;
  int line = graphics.getFont().getHeight();
  graphics.setColor(0xFFFFFF);
  graphics.fillRect(0, 0, getWidth(), getHeight());
  graphics.setColor(0);
  graphics.drawString("Время: " + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, 0, 0, Graphics.TOP | Graphics.LEFT);
  graphics.drawString("1 - начало: " + startMark + " мс", 0, line, Graphics.TOP | Graphics.LEFT);
  graphics.drawString("3 - конец: " + endMark + " мс", 0, 2 * line, Graphics.TOP | Graphics.LEFT);
 }
}
