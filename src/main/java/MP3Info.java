import java.io.DataInputStream;

import javax.microedition.io.Connector;

/**
 * The first MPEG audio frame of a file, after any ID3v2 tag. header() also decodes any one frame
 * header, for FrameCutter.
 */
public class MP3Info
{
 /** bitrate in kbit/s, 0 when no frame is found */
 public int bitrate;
 /** version bits: 0 MPEG 2.5, 2 MPEG 2, 3 MPEG 1 */
 private int version;
 /** layer bits: 1 Layer III, 2 Layer II, 3 Layer I */
 private int layer;
 private int mode;
 /** the decoded frame's length in bytes and its duration in microseconds */
 int length;
 int micros;

 // rows: MPEG 1 layer I, II, III; MPEG 2 and 2.5 layer I, layers II and III
 private static final int BITRATES[][] = {
  {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
  {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
  {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
  {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
  {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
 private static final int SAMPLE_RATES[] = {44100, 48000, 32000};
 private static final String MODES[] = {"Стерео", "Объединённое стерео", "Двухканальный", "Моно"};

 /** Reads the first frame header found in the 8 KB after the ID3v2 tag. */
 public void read(String path)
 {
  try
  {
   DataInputStream in = Connector.openDataInputStream("file://" + path);
   in.skipBytes(ID3Tags.id3v2Length(path));
   byte buf[] = new byte[8192];
   int n = in.read(buf);
   in.close();
   for (int i = 0; i + 4 <= n; i++) if (header(buf, i)) return;
  }
  catch (Exception ex) {System.out.println("" + ex);}
  bitrate = 0;
 }

 /** Decodes the 4 bytes at off; false when they are no MPEG audio frame header. */
 boolean header(byte buf[], int off)
 {
  int b1 = buf[off + 1] & 0xFF, b2 = buf[off + 2] & 0xFF;
  int v = (b1 >> 3) & 3, l = (b1 >> 1) & 3, rate = (b2 >> 2) & 3, index = b2 >> 4;
  if ((buf[off] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || v == 1 || l == 0 || rate == 3 || index == 0 || index == 15) return false;
  version = v;
  layer = l;
  mode = (buf[off + 3] & 0xFF) >> 6;
  bitrate = BITRATES[(version == 3) ? 3 - layer : (layer == 3 ? 3 : 4)][index];
  int sampleRate = SAMPLE_RATES[rate] >> (version == 3 ? 0 : (version == 2 ? 1 : 2));
  int samples = (layer == 3) ? 384 : ((layer == 1 && version != 3) ? 576 : 1152);
  int padding = (b2 >> 1) & 1;
  if (layer == 3) length = (12000 * bitrate / sampleRate + padding) * 4;
  else length = samples / 8 * 1000 * bitrate / sampleRate + padding;
  micros = (int) (samples * 1000000L / sampleRate);
  return true;
 }

 public String versionName()
 {
  return version == 3 ? "MPEG 1" : (version == 2 ? "MPEG 2" : "MPEG 2.5");
 }

 public String layerName()
 {
  return layer == 3 ? "Layer I" : (layer == 2 ? "Layer II" : "Layer III");
 }

 public String modeName()
 {
  return MODES[mode];
 }
}
