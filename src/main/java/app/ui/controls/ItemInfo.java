/*
 * Holds one item's index, gender code, display name, name and description as public fields, which
 * the single constructor fills all at once.
 */
package app.ui.controls;

public class ItemInfo
{
  public String name="";
  public String description="";
  public int index=0;
  public int gender=0;
  public String displayName="";

  /**
   * The gender argument is one of SymbolRegistry's gender codes.
   */
  public ItemInfo(int index, int gender, String displayName, String name, String description)
  {
    this.name = name;
    this.description = description;
    this.index = index;
    this.gender = gender;
    this.displayName = displayName;
  }
}
