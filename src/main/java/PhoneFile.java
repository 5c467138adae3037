import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or folder of the phone's memory at a path such as "/a/mobile/audio/x.mp3", opened as
 * "file://" + path. The constructor does no I/O, so one can be made with "" for the drive list.
 */
public class PhoneFile
{
 private String path;

 public PhoneFile(String path)
 {
  this.path = path;
 }

 /** The drive list: each root with a leading "/", such as "/a/". */
 public static String[] roots()
 {
  Vector roots = new Vector();
  Enumeration e = FileSystemRegistry.listRoots();
  while (e.hasMoreElements()) roots.addElement("/" + e.nextElement());
  String result[] = new String[roots.size()];
  roots.copyInto(result);
  return result;
 }

 /** The folder's entries as list() gives them; folders end in "/". */
 public String[] list()
 {
  Vector names = new Vector();
  try
  {
   FileConnection fc = (FileConnection) Connector.open("file://" + path);
   Enumeration e = fc.list();
   while (e.hasMoreElements()) names.addElement(e.nextElement());
   fc.close();
  }
  catch (Exception ex) {System.out.println("" + ex);}
  String result[] = new String[names.size()];
  names.copyInto(result);
  return result;
 }

 /** Copies the file to the full path dest; false, with nothing written, when dest exists. */
 public boolean copyTo(String dest, int chunkSize)
 {
  try
  {
   if (exists(dest)) return false;
   InputStream in = Connector.openInputStream("file://" + path);
   OutputStream out = Glue.create(dest);
   Glue.copy(in, out, Long.MAX_VALUE, chunkSize);
   out.close();
   in.close();
   return true;
  }
  catch (Exception ex) {System.out.println("" + ex);}
  return false;
 }

 /** Deletes the file; false when it can't. */
 public boolean delete()
 {
  try
  {
   FileConnection fc = (FileConnection) Connector.open("file://" + path);
   fc.delete();
   fc.close();
   return true;
  }
  catch (Exception ex) {System.out.println("" + ex);}
  return false;
 }

 /** Renames the file, in its folder, to the name part of newPath; false when that name is taken. */
 public boolean rename(String newPath)
 {
  try
  {
   if (exists(newPath)) return false;
   FileConnection fc = (FileConnection) Connector.open("file://" + path);
   fc.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
   fc.close();
   return true;
  }
  catch (Exception ex) {System.out.println("" + ex);}
  return false;
 }

 /** The size in bytes; 0 when it can't be read. */
 public long size()
 {
  try
  {
   FileConnection fc = (FileConnection) Connector.open("file://" + path);
   long size = fc.fileSize();
   fc.close();
   return size;
  }
  catch (Exception ex) {System.out.println("" + ex);}
  return 0;
 }

 private static boolean exists(String path) throws IOException
 {
  FileConnection fc = (FileConnection) Connector.open("file://" + path);
  boolean exists = fc.exists();
  fc.close();
  return exists;
 }
}
