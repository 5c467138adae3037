/*
 * A MIDlet that browses phone storage for MP3 files and lets the user play, cut, join, move,
 * rename or delete them and edit their ID3 tags. All UI events come into commandAction, which
 * compares the command by identity and then builds the next screen with this object as its
 * listener. Most actions find their target from currentPath plus the selected row of fileList, so
 * rebuildList must have run and the selection must still point at the chosen file. chunkSize and
 * modelData are loaded from the record store in startApp, written back by the settings screen, and
 * passed into every file copy, cut and tag rewrite.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Each Command field is a distinct object, so only one of the independent if blocks in
 * commandAction can match a given event; cutMenuCommand is added both to the file list and to the
 * player screen.
 */
public class MP3Tools extends MIDlet implements CommandListener
{
 /**
  * Obtained once in the constructor and used for every screen change in this class.
  */
 public static Display display;
 /**
  * Saved by pauseApp; when it is non-null, startApp shows this screen again instead of reloading
  * the settings and the list.
  */
 private Displayable pausedScreen;

 /**
  * Replaced by a new List on every rebuildList call, so a reference kept from before a folder
  * change points at an old list.
  */
 public static List fileList;
 private List tagsList;
 private List fileOpsList;
 /**
  * Built once in the field initializer, so its entries survive folder changes; each entry is a
  * full path, which lets files from different folders be joined.
  */
 private List glueList = new List("Список склейки", List.IMPLICIT);

 private Form form;
 private Alert alert;
 private TextBox renameBox;
 private ChoiceGroup frameOption;

 private PlayerScreen cutter;
 private FrameCutter frameCutter;
 private ByteCutter sliceCutter;
  /**
   * Replaced with a new progress screen at the start of each cut; its maximum is the end time in
   * frame mode or the byte count in byte mode.
   */
  public static CutProgress cutProgress;

  private Command exitCommand = new Command("Выход", Command.SCREEN, 2);
  private Command openCommand = new Command("Открыть", Command.SCREEN, 2);
  private Command backCommand = new Command("Назад", Command.BACK, 1);
  private Command cancelCommand = new Command("Отмена", Command.BACK, 1);
  /**
   * Kept apart from cancelCommand because leaving the player must also close it and release it.
   */
  private Command cancelCutCommand = new Command("Отмена", Command.BACK, 1);
  private Command cutMenuCommand = new Command("Нарезать", Command.SCREEN, 2);
  private Command cutCommand = new Command("Резать", Command.SCREEN, 2);
  /**
   * The two stop commands share a label but tell commandAction which cutter, frame or byte, to
   * stop.
   */
  private Command stopFrameCutCommand = new Command("Отмена", Command.SCREEN, 1);
  private Command stopCutCommand = new Command("Отмена", Command.SCREEN, 1);
  private Command fileMenuCommand = new Command("Файл", Command.SCREEN, 2);
  private Command okFileCommand = new Command("Ok", Command.SCREEN, 2);
  private Command okRenameCommand = new Command("Ok", Command.SCREEN, 2);
  private Command yesCommand = new Command("Да", Command.SCREEN, 2);
  private Command noCommand = new Command("Нет", Command.SCREEN, 2);
  private Command tagsCommand = new Command("Теги", Command.SCREEN, 2);
  private Command okTagsCommand = new Command("Ok", Command.SCREEN, 2);
  private Command saveId3v1Command = new Command("Сохранить", Command.SCREEN, 2);
  /**
   * Both save commands have the same label; which one was added to the tag form decides whether
   * ID3v1 or ID3v2 is written.
   */
  private Command saveId3v2Command = new Command("Сохранить", Command.SCREEN, 2);
  private Command settingsCommand = new Command("Настройки", Command.SCREEN, 2);
  private Command saveSettingsCommand = new Command("Сохранить", Command.SCREEN, 2);
  private Command infoCommand = new Command("Информация", Command.SCREEN, 2);
  private Command glueListCommand = new Command("Список склейки", Command.SCREEN, 2);
  private Command addToGlueCommand = new Command("Добавить в список склейки", Command.SCREEN, 2);
  private Command removeFromGlueCommand = new Command("Удалить из списка", Command.SCREEN, 2);
  private Command clearGlueCommand = new Command("Очистить список", Command.SCREEN, 2);
  private Command glueCommand = new Command("Склеить", Command.SCREEN, 2);

 private Image audioIcon;
 private Image audioTmpIcon;
 private Image diskIcon;
 private Image folderIcon;

 /**
  * Parallel to entries, one icon per row; rows that are neither folders nor .mp3/.mp3x files keep
  * a null icon.
  */
 public Image icons[] = null;

 private TextField bitrateField;
 private TextField startField;
 private TextField endField;

  private TextField artistField;
  private TextField albumField;
  private TextField titleField;

  private TextField chunkSizeField;
  private ChoiceGroup modelGroup;

 public RecordStore recordStore = null;
 public String entries[];
 /**
  * An empty string means the storage roots are listed; otherwise it is built by appending folder
  * entries that end in "/", so it ends in "/" and a file name can be appended directly.
  */
 public String currentPath;
 /**
  * Default used until record 1 of the "mp3tools" store is read; it is passed to every copy, cut,
  * tag rewrite and join.
  */
 public int chunkSize = 100000;
 /**
  * A one-byte array so it can be read and written as a record directly; element 0 is the phone
  * model index, 0 to 3.
  */
 public byte modelData[]= new byte[1];

 /**
  * If any icon fails to load, the exception is only printed; icons not yet loaded stay null and
  * rows are shown without them.
  */
 public MP3Tools()
 {
  currentPath = "";
        try
        {
            audioIcon = Image.createImage("/fbrowser/audio.png");
            audioTmpIcon = Image.createImage("/fbrowser/audiotmp.png");
            diskIcon = Image.createImage("/fbrowser/disk.png");
            folderIcon = Image.createImage("/fbrowser/folder.png");
        }
        catch (IOException ex)
        {System.out.println("ex = " + ex);}

   // Commands are attached to the glue list once here, because the list object is never replaced.
   glueList.addCommand(cancelCommand);
   glueList.addCommand(glueCommand);
   glueList.addCommand(removeFromGlueCommand);
   glueList.addCommand(clearGlueCommand);

  display = Display.getDisplay(this);
 }
 public void pauseApp()
 {
  pausedScreen = display.getCurrent();
 }
  
 public void destroyApp(boolean unconditional)
 {
 }

 public void startApp()
 {
  // A null pausedScreen means a first start: settings are read and the root list is built;
  // otherwise the screen shown at pause is restored.
  if (pausedScreen == null)
  {
      try
      {
          // Nine bytes match the zero-padded nine-digit text that saveSettingsCommand writes as
          // record 1.
          byte chunkSizeRecord[] = new byte[9];
          // Opened with create set to false, so a missing store throws and the defaults for
          // chunkSize and modelData stay in place.
          recordStore = RecordStore.openRecordStore("mp3tools", false);
          recordStore.getRecord(1, chunkSizeRecord, 0);
          // For example the stored text "000100000" parses to 100000.
          chunkSize = Integer.parseInt(new String(chunkSizeRecord));
          recordStore.getRecord(2, modelData, 0);
          recordStore.closeRecordStore();
      }
      catch (Exception ex)
      {System.out.println("" + ex);}
      rebuildList();
      display.setCurrent(fileList);
  } else display.setCurrent(pausedScreen);
 }

 /**
  * Edits the visible list without re-reading the folder: mode 1 inserts filename after the
  * selected row unless a row with that exact text exists, mode 2 deletes the selected row and
  * ignores filename, mode 3 replaces the selected row's text. Any other mode does nothing.
  */
 public final void changeList(String filename, int updateMode)
 {
  switch (updateMode)
  {
   case 1:
    //CREATE
    int doesExist = 0;
    // Scans every row, so a name already in the list is never added twice; for example a second
    // cut of the same file does not insert another "_cut.mp3" row.
    for (int i = 0; i < fileList.size(); i++) {if (fileList.getString(i).equals(filename)) doesExist = 1;}
    // With no selection getSelectedIndex returns -1, so the new row goes to position 0.
    if (doesExist == 0) fileList.insert(fileList.getSelectedIndex() + 1, filename, audioIcon);
    break;
   case 2:
    //DELETE
    fileList.delete(fileList.getSelectedIndex());
    break;
   case 3:
    //UPDATE
    fileList.set(fileList.getSelectedIndex(), filename, audioIcon);
    break;
  }
 }

 /**
  * Builds entries and icons, then a fresh fileList whose commands depend on whether the roots or a
  * folder is shown; callers must display fileList afterwards, because the old list object is not
  * updated.
  */
 public final void rebuildList()
 {
  PhoneFile file = new PhoneFile(currentPath);
  String title = currentPath;
  if (currentPath.equals(""))
  {
   title = "MP3 Tools";
   entries = PhoneFile.roots();
   icons = new Image[entries.length];
   for(int i = 0; i < entries.length; i++) {icons[i] = diskIcon;}
  }
  else
  {
   entries = file.list();
   icons = new Image[entries.length];
   for(int i = 0; i < entries.length; i++)
   {
    // Folder entries end in "/"; the length check keeps names of four characters or fewer from
    // being tested for an extension.
    if (entries[i].endsWith("/")) icons[i] = folderIcon;
    else if (entries[i].length() > 4)
    {
    if ((entries[i].toLowerCase()).endsWith(".mp3")) icons[i] = audioIcon;
    // Names ending in ".mp3x" get the temporary icon; these are the "...x" copies that the tag
    // operations write before renaming.
    if ((entries[i].toLowerCase()).endsWith(".mp3x")) icons[i] = audioTmpIcon;
    }
    }
  }

  fileList = new List(title, List.IMPLICIT, entries, icons);

  // At the roots only open, info, settings and exit are offered, since the file commands need a
  // folder in currentPath.
  if (currentPath.equals(""))
  {
   fileList.addCommand(exitCommand);
   fileList.addCommand(openCommand);
  }
  else
  {
   fileList.addCommand(backCommand);
   fileList.addCommand(openCommand);
   fileList.addCommand(fileMenuCommand);
   fileList.addCommand(cutMenuCommand);
   fileList.addCommand(tagsCommand);
   fileList.addCommand(addToGlueCommand);
   fileList.addCommand(glueListCommand);
   }
  fileList.addCommand(infoCommand);
  fileList.addCommand(settingsCommand);
  fileList.addCommand(exitCommand);
  // Makes the select key act as openCommand, so choosing a row opens it.
  fileList.setSelectCommand(openCommand);
  fileList.setCommandListener(this);
 }

 public final void showAlert(String title, String message, AlertType atype, Displayable nextDisplayable)
 {
  // The alert is shown first; after it is dismissed, nextDisplayable becomes current.
  alert = new Alert(title, message, null, atype);
  display.setCurrent(alert, nextDisplayable);
 }

 public void commandAction(Command command, Displayable displayable)
 {
  if (command == exitCommand)
  {
   destroyApp(false);
   notifyDestroyed();
  }

  // A row ending in "/" is a folder and is appended to currentPath, for example "/c/" plus
  // "music/" gives "/c/music/"; any other row is opened in the player.
  if ((command == openCommand) && (fileList.getSelectedIndex() >= 0))
  {
   if (fileList.getString(fileList.getSelectedIndex()).endsWith("/"))
   {
    currentPath += fileList.getString(fileList.getSelectedIndex());
    System.out.println("OK: nameT = " + currentPath);
    rebuildList();
    display.setCurrent(fileList);
   }
   else
   {
    if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/"))
    {
     try {
      // PlayerScreen is given the model index and the row text, then play gets the full path; if
      // anything throws, the player is closed, the reference cleared, and an alert returns to the
      // list.
      cutter = new PlayerScreen(modelData[0], fileList.getString(fileList.getSelectedIndex()));
      cutter.play(currentPath + fileList.getString(fileList.getSelectedIndex()));
      cutter.addCommand(cancelCutCommand);
      cutter.addCommand(cutMenuCommand);
      cutter.setCommandListener(this);
      display.setCurrent(cutter);}
      catch (Exception ex) {cutter.close(); cutter = null; showAlert("Не Выполнено", "Файл не открыт", AlertType.INFO, fileList);}
     }
    }
    }

  // Counts every "/" in currentPath: exactly two, as in "/c/", returns to the roots, while more
  // removes the last folder, for example "/c/music/" becomes "/c/".
  if (command == backCommand)
  {
   int slashCount = 0;
   for (int i = 1; i <= currentPath.length(); i++)
   {
    if ((currentPath.substring(currentPath.length() - i, currentPath.length() - i + 1)).equals("/")) slashCount++;
   }
   if (slashCount != 2)
   {
    // Starting at i = 2 skips the trailing "/", so the first "/" found is the one before the last
    // folder name, and the substring keeps it.
    for (int i = 2; i < currentPath.length(); i++)
    {
     String ourChar = currentPath.substring(currentPath.length() - i, currentPath.length() - i + 1);
     if (ourChar.equals("/"))
     {
      currentPath = currentPath.substring(0, currentPath.length() - i + 1);
      break;
     }
    }
   }
   else currentPath = "";
   System.out.println("BACK: nameT = " + currentPath);
   rebuildList();
   display.setCurrent(fileList);
  }

  if (command == cancelCommand)
  {
   display.setCurrent(fileList);
  }

  // The list is shown before the player is closed and released, and then a collection is
  // requested.
  if (command == cancelCutCommand)
  {
   display.setCurrent(fileList);
   cutter.close();
   cutter = null;
   System.gc();
  }

  // Reached both from the list and from the player; a failed MP3Info read is ignored, and the
  // bitrate field falls back to "0" if building it throws, for example when the value is longer
  // than the field's three characters.
  if (command == cutMenuCommand)
  {
   if (cutter != null) cutter.stop();
   form = new Form("Нарезчик");
   MP3Info ourMP3Info = new MP3Info();
   try {ourMP3Info.read(currentPath + fileList.getString(fileList.getSelectedIndex()));}
   catch (Exception ex) {}
   frameOption = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
   frameOption.append("Учитывать фреймы", null);
   frameOption.setSelectedIndex(0, true);
   try{bitrateField = new TextField("Битрейт", Integer.toString(ourMP3Info.bitrate), 3, TextField.NUMERIC);}
   catch (Exception ex) {bitrateField = new TextField("Битрейт", "0", 3, TextField.NUMERIC);}
   // When no player is open, cutter is null and reading startMark throws, so the caught exception
   // leaves "0"; the end field below works the same way.
   try{startField = new TextField("Время начала в мс", "" + cutter.startMark, 10, TextField.NUMERIC);}
   catch (Exception ex) {startField = new TextField("Время начала в мс", "0", 10, TextField.NUMERIC);}
   try{endField = new TextField("Время конца в мс", "" + cutter.endMark, 10, TextField.NUMERIC);}
   catch (Exception ex) {endField = new TextField("Время конца в мс", "0", 10, TextField.NUMERIC);}
   form.append(frameOption);
   form.append(bitrateField);
   form.append(startField);
   form.append(endField);
   form.addCommand(cancelCommand);
   form.addCommand(cutCommand);
   form.setCommandListener(this);
   display.setCurrent(form);
   // The form is already on screen before cutter.close() runs. The start and end values are read from
   // the cutter before that call; with no file open they are "0".
   if (cutter != null) cutter.close();
   System.gc();
  }

  // Runs only when a file row, not a folder, is selected; the output name drops the last four
  // characters, so "song.mp3" gives "song_cut.mp3".
  if ((command == cutCommand) && (fileList.getSelectedIndex() >= 0) && (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")))
  {
   String path = currentPath + fileList.getString(fileList.getSelectedIndex());
   String cutName = fileList.getString(fileList.getSelectedIndex()).substring(0, fileList.getString(fileList.getSelectedIndex()).length() - 4) + "_cut.mp3";
   try {
   int bitrate = Integer.parseInt(bitrateField.getString());

   if (frameOption.isSelected(0))
   {
    // Frame mode passes the times in milliseconds directly, and the progress screen's maximum is
    // the end time.
    int beginTime = Integer.parseInt(startField.getString());
    int endTime = Integer.parseInt(endField.getString());
    cutProgress = new CutProgress(endTime);
    frameCutter = new FrameCutter();
    cutProgress.addCommand(stopFrameCutCommand);
    cutProgress.setCommandListener(this);
    display.setCurrent(cutProgress);
    frameCutter.startCut(path, beginTime, endTime, chunkSize);
   }
   else
   {
    // milliseconds -> byte offsets from the bitrate in kbit/s
    int fromByte = (int) (1000L * (Integer.parseInt(startField.getString())) / 8000) * bitrate;
    int toByte = (int) (1000L * (Integer.parseInt(endField.getString())) / 8000) * bitrate;
    // Byte mode sizes the progress screen to the slice length, and startCut gets the start offset
    // and length rather than the end offset.
    cutProgress = new CutProgress(toByte - fromByte);
    sliceCutter = new ByteCutter();
    cutProgress.addCommand(stopCutCommand);
    cutProgress.setCommandListener(this);
    display.setCurrent(cutProgress);
    sliceCutter.startCut(path, fromByte, toByte - fromByte, chunkSize, modelData[0]);
   }

   System.gc();
   // The cut name is added to the list as soon as startCut returns; changeList skips it if a row
   // with that name is already shown.
   changeList(cutName, 1);
   } catch (NumberFormatException ex) {showAlert("Не Выполнено", "Файл не нарезан", AlertType.INFO, form);}
  }

  if (command == stopFrameCutCommand)
  {
  // Stops the frame cutter and drops its reference before returning to the list.
  frameCutter.stopCut();
  frameCutter = null;
  display.setCurrent(fileList);
  }

  if (command == stopCutCommand)
  {
  sliceCutter.stopCut();
  sliceCutter = null;
  display.setCurrent(fileList);
  }

  if (command == fileMenuCommand)
  {
   // The order of these strings is the order of the cases in the okFileCommand switch, so
   // reordering them changes which action runs.
   String[] fileOperations = {"Удалить", "Переименовать", "Переместить в a/mobile/audio/", "Переместить в c/mobile/audio/", "Свойства"};
   fileOpsList = new List("Файл", List.IMPLICIT, fileOperations, null);
   fileOpsList.addCommand(cancelCommand);
   fileOpsList.addCommand(okFileCommand);
   fileOpsList.setSelectCommand(okFileCommand);
   fileOpsList.setCommandListener(this);
   display.setCurrent(fileOpsList);
  }

  if ((command == okFileCommand) && (fileList.getSelectedIndex() >= 0))
  {
   PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
   switch (fileOpsList.getSelectedIndex())
   {
    case 0:
     // Deletion only asks here; the yes and no commands below do or skip it, and the list is shown
     // after the alert.
     alert = new Alert("Удаление", "Удалить " + currentPath + fileList.getString(fileList.getSelectedIndex()) + "?", null, AlertType.WARNING);
     alert.addCommand(yesCommand);
     alert.addCommand(noCommand);
     alert.setCommandListener(this);
     display.setCurrent(alert, fileList);
     break;

    case 1:
     // Only files can be renamed; for a folder row the list is shown again unchanged.
     if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/"))
     {
      renameBox = new TextBox("Переименовать в ", fileList.getString(fileList.getSelectedIndex()), 255, TextField.ANY);
      renameBox.addCommand(cancelCommand);
      renameBox.addCommand(okRenameCommand);
      renameBox.setCommandListener(this);
      display.setCurrent(renameBox);
     }
     else
     {
      fileList.setCommandListener(this);
      display.setCurrent(fileList);
     }
     break;

    case 2:
     if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/"))
     {
      // delete() runs and the row is removed only when copyTo(...) returns true. Otherwise the source and
      // the list are left as they were.
      if (file.copyTo("/a/mobile/audio/" + fileList.getString(fileList.getSelectedIndex()), chunkSize))
      {
       file.delete();
       changeList("", 2);
       display.setCurrent(fileList);
      }
      else showAlert("Не Выполнено", "Файл не перемещен в /a/mobile/audio/", AlertType.INFO, fileList);
     }
     else
     {
      fileList.setCommandListener(this);
      display.setCurrent(fileList);
     }
     break;

    case 3:
     if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/"))
     {
      // Same move sequence as the previous case, with the "/c/mobile/audio/" folder as the
      // destination.
      if (file.copyTo("/c/mobile/audio/" + fileList.getString(fileList.getSelectedIndex()), chunkSize)) {file.delete();changeList("", 2);display.setCurrent(fileList);}
      else showAlert("Не Выполнено", "Файл не перемещен в /c/mobile/audio/", AlertType.INFO, fileList);
     }
     else
     {
      fileList.setCommandListener(this);
      display.setCurrent(fileList);
     }
     break;

    case 4:
     // Reads the header facts of the selected file and shows them in a read-only form together
     // with the size.
     MP3Info ourMP3Info = new MP3Info();
     ourMP3Info.read(currentPath + fileList.getString(fileList.getSelectedIndex()));
     form = new Form("Свойства файла");
     StringItem ourBitrate = new StringItem("Битрейт:  ", ourMP3Info.bitrate + " Кбит в сек.");
     StringItem version = new StringItem("Версия MPEG:  ", ourMP3Info.versionName());
     StringItem layer = new StringItem("Подверсия MPEG:  ", ourMP3Info.layerName());
     StringItem stereo = new StringItem("Стерео режим:  ", ourMP3Info.modeName());
     PhoneFile file1 = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
     // Size is divided by 1000, so 2500000 bytes shows as 2500.
     StringItem fileSize = new StringItem("Размер файла:  ", (file1.size()/1000) + " Кб");
     form.append(ourBitrate);
     form.append(version);
     form.append(layer);
     form.append(stereo);
     form.append(fileSize);
     form.addCommand(cancelCommand);
     form.setCommandListener(this);
     display.setCurrent(form);
     break;
   }
  }

  if (command == yesCommand)
  {
   // The file is taken from the current selection again, which is still the row chosen before the
   // confirmation alert.
   PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
   if (file.delete()) {changeList("", 2); display.setCurrent(fileList);}
   else showAlert("Не Выполнено", "Файл не удален!", AlertType.INFO, fileList);
  }

  if (command == noCommand)
  {
   display.setCurrent(fileList);
  }


  if (command == okRenameCommand)
  {
   PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
   // The new name is taken relative to currentPath. The row is updated only when rename(...) returns
   // true.
   if (file.rename(currentPath + renameBox.getString())) {changeList(renameBox.getString(), 3); display.setCurrent(fileList);}
   else showAlert("Не Выполнено", "Файл не переименован", AlertType.INFO, fileList);
  }

  // Only offered for a selected file; the order of these strings is the order of the cases in the
  // okTagsCommand switch.
  if ((command == tagsCommand) && (fileList.getSelectedIndex() >= 0) && (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")))
  {
   String[] fileOperations = {"Редактировать теги ID3v1", "Редактировать теги ID3v2", "Удалить теги ID3v1", "Удалить теги ID3v2", "ID3v1 -> ID3v2", "ID3v2 -> ID3v1"};
   tagsList = new List("Теги", List.IMPLICIT, fileOperations, null);
   tagsList.addCommand(cancelCommand);
   tagsList.addCommand(okTagsCommand);
   tagsList.setSelectCommand(okTagsCommand);
   tagsList.setCommandListener(this);
   display.setCurrent(tagsList);
  }

  if (command == okTagsCommand)
  {
   ID3Tags ourTags = new ID3Tags();
   switch (tagsList.getSelectedIndex())
   {
    case 0:
     form = new Form("Редактор тегов ID3v1");
     ourTags.readId3v1(currentPath + fileList.getString(fileList.getSelectedIndex()));
     // A MIDP TextField throws when its initial text is longer than its maximum size, here 30, so
     // an overlong tag value leaves the field empty.
     try
     {artistField = new TextField("Исполнитель", ourTags.artist, 30, TextField.ANY);}
     catch (Exception ex) {artistField = new TextField("Исполнитель", "", 30,TextField.ANY);}
     try
     {titleField = new TextField("Имя песни", ourTags.title, 30, TextField.ANY);}
     catch (Exception ex) {titleField = new TextField("Имя песни", "", 30,TextField.ANY);}
     try
     {albumField = new TextField("Альбом", ourTags.album, 30, TextField.ANY);}
     catch (Exception ex) {albumField = new TextField("Альбом", "", 30,TextField.ANY);}

     form.append(artistField);
     form.append(titleField);
     form.append(albumField);
     form.addCommand(cancelCommand);
     form.addCommand(saveId3v1Command);
     form.setCommandListener(this);
     display.setCurrent(form);
     break;

    case 1:
     form = new Form("Редактор тегов ID3v2");
     ourTags.readId3v2(currentPath + fileList.getString(fileList.getSelectedIndex()));
     // Same fallback as the ID3v1 editor, with a limit of 255 characters per field.
     try
     {artistField = new TextField("Исполнитель", ourTags.artist, 255, TextField.ANY);}
     catch (Exception ex) {artistField = new TextField("Исполнитель", "", 255,TextField.ANY);}
     try
     {titleField = new TextField("Имя песни", ourTags.title, 255, TextField.ANY);}
     catch (Exception ex) {titleField = new TextField("Имя песни", "", 255,TextField.ANY);}
     try
     {albumField = new TextField("Альбом", ourTags.album, 255, TextField.ANY);}
     catch (Exception ex) {albumField = new TextField("Альбом", "", 255,TextField.ANY);}

     form.append(artistField);
     form.append(titleField);
     form.append(albumField);
     form.addCommand(cancelCommand);
     form.addCommand(saveId3v2Command);
     form.setCommandListener(this);
     display.setCurrent(form);
     break;

    case 2:
     // Steps that produce a "...x" file are followed by delete() on the original path and then the "x"
     // file taking its name. The original path must be freed before the rename. Such ".mp3x" files
     // get the temporary icon in rebuildList.
     if (ID3Tags.hasId3v1(currentPath + fileList.getString(fileList.getSelectedIndex())))
     {
      ID3Tags.stripTag(currentPath + fileList.getString(fileList.getSelectedIndex()), 0, 128, chunkSize);
      PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
      file.delete();
      // the rewritten copy ("...x") replaces the original
      PhoneFile tmpFile = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()) + "x");
      tmpFile.rename(currentPath + fileList.getString(fileList.getSelectedIndex()));
      showAlert("Выполнено", "Теги ID3v1 удалены!", AlertType.INFO, fileList);
     }
     else showAlert("Не выполнено", "Нет тегов ID3v1", AlertType.INFO, fileList);
     break;

    case 3:
     // The tag length is read before the presence check, and the same value is passed as both size
     // arguments to stripTag.
     int tagLength = ID3Tags.id3v2Length(currentPath + fileList.getString(fileList.getSelectedIndex()));
     if (ID3Tags.hasId3v2(currentPath + fileList.getString(fileList.getSelectedIndex())))
     {
      ID3Tags.stripTag(currentPath + fileList.getString(fileList.getSelectedIndex()), tagLength, tagLength, chunkSize);
      PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
      file.delete();
      PhoneFile tmpFile = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()) + "x");
      tmpFile.rename(currentPath + fileList.getString(fileList.getSelectedIndex()));
      showAlert("Выполнено", "Теги ID3v2 удалены!", AlertType.INFO, fileList);
     }
     else showAlert("Не выполнено", "Нет тегов ID3v2", AlertType.INFO, fileList);
     break;

    case 4:
     // Copies the ID3v1 fields into a new ID3v2 tag with no check that an ID3v1 tag exists, then
     // swaps in the "...x" copy the same way.
     ourTags.readId3v1(currentPath + fileList.getString(fileList.getSelectedIndex()));
     ourTags.writeId3v2(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);
     PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
     file.delete();
     PhoneFile tmpFile = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()) + "x");
     tmpFile.rename(currentPath + fileList.getString(fileList.getSelectedIndex()));
     showAlert("Выполнено", "Теги синхронизированы ", AlertType.INFO, fileList);
     break;

    case 5:
     ourTags.readId3v2(currentPath + fileList.getString(fileList.getSelectedIndex()));
     ourTags.writeId3v1(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);
     // file and tmpFile were declared in case 4; a switch body shares one scope, so they are only
     // assigned here.
     file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
     file.delete();
     tmpFile = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()) + "x");
     tmpFile.rename(currentPath + fileList.getString(fileList.getSelectedIndex()));
     showAlert("Выполнено", "Теги синхронизированы ", AlertType.INFO, fileList);
     break;
   }
   // Requests a collection after any tag operation, since each one can create PhoneFile and tag
   // objects.
   System.gc();
  }

  if (command == saveId3v1Command)
  {
   ID3Tags ourTags = new ID3Tags();
   // The field values come from the form built in the ID3v1 case of okTagsCommand, which must have
   // run first.
   ourTags.artist = artistField.getString();
   ourTags.title = titleField.getString();
   ourTags.album = albumField.getString();
   // Same order as in the tag cases: the "...x" result takes the original name only after delete() on
   // the original path.
   ourTags.writeId3v1(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);
   System.gc();
   PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
   file.delete();
   PhoneFile tmpFile = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()) + "x");
   tmpFile.rename(currentPath + fileList.getString(fileList.getSelectedIndex()));
   showAlert("Выполнено", "Теги ID3v1 отредактированы!", AlertType.INFO, fileList);
  }

  if (command == saveId3v2Command)
  {
   ID3Tags ourTags = new ID3Tags();
   ourTags.artist = artistField.getString();
   ourTags.title = titleField.getString();
   ourTags.album = albumField.getString();
   ourTags.writeId3v2(currentPath + fileList.getString(fileList.getSelectedIndex()), chunkSize);
   System.gc();
   PhoneFile file = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()));
   file.delete();
   PhoneFile tmpFile = new PhoneFile(currentPath + fileList.getString(fileList.getSelectedIndex()) + "x");
   tmpFile.rename(currentPath + fileList.getString(fileList.getSelectedIndex()));
   showAlert("Выполнено", "Теги ID3v2 отредактированы!", AlertType.INFO, fileList);
  }

  if (command == settingsCommand)
  {
   form = new Form("Настройки");
   // Nine characters match the width of the zero-padded record written when saving.
   chunkSizeField = new TextField("Резать кусками по, байт", "" + chunkSize, 9, TextField.NUMERIC);
   String[] phoneModel = {"Motorola", "Samsung", "SonyEricsson & other", "Siemens"};
   modelGroup = new ChoiceGroup("Модель телефона", ChoiceGroup.EXCLUSIVE, phoneModel, null);
   // The stored index must be 0 to 3, matching phoneModel. Reordering phoneModel changes what
   // saved settings mean, and modelData[0] is also passed to PlayerScreen and ByteCutter.
   modelGroup.setSelectedIndex(modelData[0], true);
   form.append(modelGroup);
   form.append(chunkSizeField);
   form.addCommand(cancelCommand);
   form.addCommand(saveSettingsCommand);
   form.setCommandListener(this);
   display.setCurrent(form);
  }

  if (command == saveSettingsCommand)
  {
  // For example, input "50000" sets chunkSize to 50000 and is stored as "000050000".
  chunkSize = Integer.parseInt(chunkSizeField.getString());
  // record 1: chunk size zero-padded to 9 digits, record 2: phone model
  String toStore = chunkSizeField.getString();
  while (toStore.length() < 9) toStore = "0" + toStore;
  byte ourArray[] = toStore.getBytes();

  modelData[0] = (byte)modelGroup.getSelectedIndex();
  System.out.println("model " + modelData[0]);

  // The store is deleted and created again so that the two addRecord calls get IDs 1 and 2, which
  // startApp reads by number.
  try {RecordStore.deleteRecordStore("mp3tools");}
  catch (Exception ex) {System.out.println("" + ex);}

  try {recordStore = RecordStore.openRecordStore("mp3tools", true);}
  catch (Exception ex) {System.out.println("" + ex);}

  try
  {  recordStore.addRecord(ourArray, 0, ourArray.length);
     recordStore.addRecord(modelData, 0, modelData.length);
     recordStore.closeRecordStore();
     showAlert("Выполнено", "Настройки сохранены", AlertType.INFO, fileList);}
  catch (Exception ex) {System.out.println("" + ex);}
  }


  if (command == infoCommand)
  {
  System.gc();
  form = new Form("Информация");
  StringItem progName = new StringItem("MP3 Tools v2.0 ", "нарезчик + склейщик + редактор тегов");
  StringItem author = new StringItem("Автор: ", "Иванов Пётр(dev0001)");
  // Heap values are divided by 1024, unlike the file size in the properties form, which is divided
  // by 1000.
  StringItem memoryTotal = new StringItem("Всего heap: ", (Runtime.getRuntime().totalMemory() / 1024) + " Кб");
  StringItem memoryFree = new StringItem("Свободно heap: ", (Runtime.getRuntime().freeMemory() / 1024) + " Кб");

  form.append(progName);
  form.append(author);
  form.append(memoryTotal);
  form.append(memoryFree);
  form.addCommand(cancelCommand);
  form.setCommandListener(this);
  display.setCurrent(form);
  }

  if (command == glueListCommand)
  {
  // The listener is set each time before the glue list is shown.
  glueList.setCommandListener(this);
  display.setCurrent(glueList);
  }

  if (command == addToGlueCommand)
  {
  if ((fileList.getSelectedIndex() >= 0) && (!fileList.getString(fileList.getSelectedIndex()).endsWith("/"))) glueList.append(currentPath + fileList.getString(fileList.getSelectedIndex()), null);
  }

  if (command == removeFromGlueCommand)
  {
   // Removing requires a selected row; with an empty list nothing happens.
   if (glueList.getSelectedIndex() >= 0) glueList.delete(glueList.getSelectedIndex());
  }

  if (command == clearGlueCommand)
  {
   // Clears every entry; the files themselves are not touched.
   glueList.deleteAll();
  }

  if (command == glueCommand)
  {
  // Files are joined in the order they appear in the glue list, into "glue.mp3" in the current
  // folder; the glue list keeps its entries after the join.
  String files[] = new String[glueList.size()];
  for (int i = 0; i < glueList.size(); i++) {files[i] = glueList.getString(i);}
  Glue.join(currentPath + "glue.mp3", files, chunkSize);
  // The new name is inserted into the list unless a "glue.mp3" row is already shown.
  changeList("glue.mp3", 1);
  showAlert("Выполнено", "Файлы склеены в " + currentPath + "glue.mp3", AlertType.INFO, fileList);
  }
 }
}
