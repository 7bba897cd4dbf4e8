package app.ui.controls;

public class ItemInfo
{
  public String name="";
  public String description="";
  public int priority=0;
  public int sortOrder=0;
  public String key="";

  /**
   * The letter argument is stored in sortOrder.
   */
  public ItemInfo(int priority, int letter, String key, String name, String description)
  {
    this.name = name;
    this.description = description;
    this.priority = priority;
    this.sortOrder = letter;
    this.key = key;
  }
}
