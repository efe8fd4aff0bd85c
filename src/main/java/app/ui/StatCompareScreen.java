/*
 * Lets a hero pick equipment for one slot kind, listing the unequipped inventory items of that
 * slot's type whose usableMask has the bit for source.id, along with their counts. getSelectedText
 * shows six stats for the highlighted item, as differences from what the slot currently holds, or
 * as raw values when the slot is empty. onSelect equips the chosen id and reports result 1 to the
 * owner before closing, while onBack reports 2.
 */
package app.ui;

import app.game.sprite.GameData;
import app.game.sprite.Hero;
import item.Equipment;
import item.Item;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class StatCompareScreen extends ListScreen {
  private Hero source = null;
  private byte kind = -1;
  /**
   * stats, values and ids are parallel by row after activate.
   */
  private Equipment[] stats = null;
  private int[] values = null;
  private int[] ids = null;
  
  public StatCompareScreen(Hero source, byte kind) {
    this.source = source;
    this.kind = kind;
  }
  
  protected final void paintItem(Graphics g, int i, int x, int y) {
    if(stats != null && i >= 0 && i < stats.length) g.drawString(
      stats[i].name, x, y, Graphics.LEFT | Graphics.TOP);
  }
  
  protected final void paintItemExtra(Graphics g, int i, int x, int y) {
    if(values != null && i >= 0 && i < values.length)
      g.drawString(String.valueOf(values[i]), x, y,
        Graphics.TOP | Graphics.RIGHT);
  }
  
  protected final String getSelectedText() {
    if(stats != null && selectedIndex >= 0 && selectedIndex < stats.length
      && stats[selectedIndex] != null) {
      Equipment currentEquip = source.getEquipment(kind);
      // Type 11 items show their own description instead of a comparison.
      if(stats[selectedIndex].type == 11)
        return stats[selectedIndex].getDescription();

      Equipment a = stats[selectedIndex];
      Equipment b = currentEquip;
      // This local array hides the stats field for the rest of the method.
      int stats[];
      if (b != null) {
	int comp[] = new int[6];
	comp[0] = a.attack - b.attack;
	comp[1] = a.defense - b.defense;
	comp[2] = a.speed - b.speed;
	comp[3] = a.magic - b.magic;
	comp[4] = a.resistance - b.resistance;
	comp[5] = a.luck - b.luck;
	stats = comp;
      }
      else {
	int p[] = new int[6];
	p[0] = a.attack;
	p[1] = a.defense;
	p[2] = a.speed;
	p[3] = a.magic;
	p[4] = a.resistance;
	p[5] = a.luck;
	stats = p;
      }
      
      // Each stat is written as its label, then @1+ and the value when zero or more, or @0 and the
      // negative value, then #; e.g. -3 gives @0-3# and 2 gives @1+2#. refreshText counts lines on
      // GameUtil.stripMarks of this text.
      if(stats != null && stats.length == 6) {
        StringBuffer text = new StringBuffer();
        text.append(GameData.strings[4] + " ");
        text.append(stats[0] >= 0 ? "@1+" : "@0");
        text.append(stats[0]);
        text.append("#");
        text.append(" ");
        text.append(GameData.strings[5] + " ");
        text.append(stats[1] >= 0 ? "@1+" : "@0");
        text.append(stats[1]);
        text.append("#");
        text.append(" ");
        text.append(GameData.strings[6] + " ");
        text.append(stats[2] >= 0 ? "@1+" : "@0");
        text.append(stats[2]);
        text.append("#");
        text.append(" ");
        text.append(GameData.getText(74) + " ");
        text.append(stats[3] >= 0 ? "@1+" : "@0");
        text.append(stats[3]);
        text.append("#");
        text.append(" ");
        text.append(GameData.getText(75) + " ");
        text.append(stats[4] >= 0 ? "@1+" : "@0");
        text.append(stats[4]);
        text.append("#");
        text.append(" ");
        text.append(GameData.getText(76) + " ");
        text.append(stats[5] >= 0 ? "@1+" : "@0");
        text.append(stats[5]);
        text.append("#");
        return text.toString();
      }
      return null;
    }
    return null;
  }
  
  protected final void onSelect() {
    if(ids != null && selectedIndex >= 0 && selectedIndex < ids.length) {
      source.equip(ids[selectedIndex], kind);
      owner.setResult(1);
      owner.dismiss();
    }
  }
  
  protected final void onBack() {
    owner.setResult(2);
    owner.dismiss();
  }
  
  public final void activate() {
    ids = GameData.listIdsByType(Hero.slotTypes[kind]);
    
    if(ids != null && ids.length > 0) {
      // Keep only equipment that this hero's class may use
      if(source != null) {
        Vector usable = new Vector();
        for(int i = 0; i < ids.length; ++i) {
          Item item = GameData.getInventoryItem(ids[i]);
          // 1 << source.id selects the hero's bit; e.g. id 2 tests the mask bit of value 4.
          if(item != null && item.isEquipment() && !GameData.isEquipped(ids[i])
            && (((Equipment)item).usableMask & 1 << source.id) != 0)
            usable.addElement(new Integer(ids[i]));
        }
        // When nothing passes the filter, ids becomes null and the list ends up empty.
        if(usable.isEmpty()) ids = null;
        else {
          int[] filtered = new int[usable.size()];
          for(int i = 0; i < filtered.length; ++i)
            filtered[i] = ((Integer)usable.elementAt(i)).intValue();
          ids = filtered;
        }
      }
      
      if(ids != null && ids.length > 0) {
        stats = new Equipment[ids.length];
        values = new int[ids.length];
        for(int i = 0; i < ids.length; ++i) {
          stats[i] = (Equipment)GameData.getInventoryItem(ids[i]);
          values[i] = GameData.getItemCount(ids[i]);
        }
      } else {
        stats = null;
        values = null;
      }
      // The row count is 0 when no equipment is left.
      setItemCount(stats == null ? 0 : stats.length);
    }
    
    refreshText();
  }
}
