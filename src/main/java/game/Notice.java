/*
 * One entry in the player's notification list, Player.noticeList. addNotice merges by type and
 * name: a matching entry is updated in place, otherwise a new one is created, queued to HudPanel
 * and appended. show() turns an entry into a popup whose buttons depend on its type, or sends type
 * 2 to the chat menu. Both paths end with BattleScene.countReady.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.GameMidlet;

public final class Notice
{
  public int id;
  public int amount;
  public int groupId;
  public String name;
  public String text;
  private String fullMessage;
  private String sourceName;
  public Character owner;
  public int sortOrder;
  public byte category = 0;
  public short iconId;
  public short sizeA;
  public short sizeB;
  public short sizeC;
  public byte type;
  public boolean visible = false;
  public byte tier;
  public boolean dismissed = false;
  public byte subtype;
  public short level;
  public byte priority = -1;
  public int posX;
  public int posY;
  public int posIndex;
  public int row;
  public int lastShown;
  public int shownCount = 0;

  public Notice(int id)
  {
    this.id = id;
    // -1 marks an entry not yet placed by setPosition.
    this.posIndex = -1;
  }

  public final void setType(String name, short iconId, byte category, byte level)
  {
    this.name = name;
    this.iconId = iconId;
    this.category = category;
    this.level = level;
  }

  public final void setPosition(int posX, int posY, int posIndex)
  {
    this.posX = posX;
    this.posY = posY;
    this.posIndex = posIndex;
  }

  /**
   * Every call overwrites type, name, visibility, text and amount. Only a newly created entry is
   * queued to HudPanel and added to noticeList. Tier follows type: 0→1, 1→2, 2→0, 3→3, 4→4, 5→2,
   * 6→5. Any other type is still added, but is not queued and its tier is not set.
   */
  public static void addNotice(int id, byte type, String name, String text, int amount)
  {
    Notice notice = findByName(name, type);
    boolean isNew = false;

    if (notice == null)
    {
      notice = new Notice(id);
      isNew = true;
    }

    notice.type = type;
    notice.name = name;
    notice.visible = true;
    notice.text = text;
    notice.amount = amount;

    if (notice.type == 0)
    {
      notice.tier = 1;
      if (isNew)
        HudPanel.queueLoot(notice);
    }
    else if (notice.type == 1)
    {
      notice.tier = 2;
      if (isNew)
        HudPanel.queueLoot(notice);
    }
    else if (notice.type == 2)
    {
      notice.tier = 0;
      notice.visible = false;
      // A type-2 entry stays hidden, and unqueued, when it carries the placeholder name or empty
      // text.
      if ((name.compareTo(Strings.placeholderName) != 0) && (text.length() > 0))
      {
        if (isNew)
          HudPanel.queueLoot(notice);
        notice.visible = true;
      }
    }
    else if (notice.type == 3)
    {
      notice.tier = 3;
      if (isNew)
        HudPanel.queueLoot(notice);
    }
    else if (notice.type == 4)
    {
      notice.tier = 4;
      if (isNew)
        HudPanel.queueLoot(notice);
    }
    else if (notice.type == 5)
    {
      notice.tier = 2;
      // A type-5 entry keeps name plus text for its popup and keeps the raw name in sourceName.
      // Its text is the name cut to 15 characters once it exceeds 16: a 20-character name becomes
      // 15, while a 16-character one stays whole.
      notice.fullMessage = (name + text);
      notice.sourceName = name;

      notice.text = name;
      if (notice.text.length() > 16)
      {
        notice.text = notice.text.substring(0, 15);
      }

      // Because name is replaced here, findByName matches type 5 through sourceName.
      notice.name = Strings.unknownTitle;
      if (isNew)
        HudPanel.queueLoot(notice);
    }
    else if (notice.type == 6)
    {
      notice.tier = 5;
      if (isNew)
        HudPanel.queueLoot(notice);
    }
    if (isNew)
    {
      Player.noticeList.add(notice);
    }

    BattleScene.countReady();
  }

  /**
   * Linear search that returns the first entry with this id, or null. Every element of the list
   * must be a Notice.
   */
  public static Notice findById(int id, ActorList list)
  {
    for (int i = 0; i < list.size(); i++)
    {
      Notice notice;
      if (((notice = (Notice)list.get(i)).id == id))
      {
        return notice;
      }
    }
    return null;
  }

  public final void show()
  {
    // Showing an entry marks it as seen, so it is no longer counted as visible.
    if (this.visible)
    {
      this.visible = false;
    }

    BattleScene.countReady();
    ActorList options = new ActorList();
    if (this.type == 0)
    {
      options.add(GameState.notifyPanel.useButton);
      options.add(GameState.notifyPanel.moveButton);
      GameState.showPopup(this.name + " " + Strings.friendRequest, options, true);
    }
    else if (this.type == 1)
    {
      options.add(GameState.notifyPanel.destroyButton);
      options.add(GameState.notifyPanel.moveButton);
      GameState.showPopup(this.name + Strings.inviteGroup, options, true);
    }
    else if (this.type == 2)
    {
      // Nothing opens while the chat menu is already the stage.
      if (GameState.stage != GameState.chatMenu)
      {
        // Touch devices, or the placeholder name, go to the chat menu with the name as a message
        // instead of a popup.
        if ((!GameState.hasTouch) && (this.name.compareTo(Strings.placeholderName) != 0))
        {
          options.add(GameState.notifyPanel.equipButton);
          options.add(GameState.notifyPanel.moveButton);
          GameState.showPopup(Strings.bountyFormat + " " + this.name, options, true);
        }
        else
        {
          GameState.chatMenu.addMessage(this.name, "", "", (byte)0, true);
          GameState.chatMenu.showFrom(GameState.stage);
        }
      }
    }
    else if (this.type == 3)
    {
      options.add(NoticePanel.bindButton);
      options.add(GameState.notifyPanel.inspectButton);
      options.add(GameState.notifyPanel.moveButton);
      String str;
      // The invite text is filled with the name and the amount.
      GameState.showPopup(str = GameMidlet.formatArgs(Strings.challengeInvite, new String[] { this.name, String.valueOf(this.amount) }), options, true);
    }
    else if (this.type == 4)
    {
      options.add(GameState.notifyPanel.splitButton);
      options.add(GameState.notifyPanel.moveButton);
      GameState.showPopup(this.name + " " + Strings.tradeInviteText, options, true);
    }
    else if (this.type == 5)
    {
      options.add(GameState.notifyPanel.tradeButton);
      options.add(GameState.notifyPanel.moveButton);

      // The popup uses the combined name plus text saved by addNotice.
      GameState.showPopup(this.fullMessage, options, true);
    }
    else if (this.type == 6)
    {
      options.add(GameState.notifyPanel.chatButton);
      options.add(GameState.notifyPanel.moveButton);
      GameState.showPopup(this.name + Strings.inviteCrewText, options, true);
    }
  }

  /**
   * Returns the first entry of the given type whose name compares equal; for type 5, a sourceName
   * equal to the given name also matches.
   */
  public static Notice findByName(String name, byte type)
  {
    for (int i = 0; i < Player.noticeList.size(); i++)
    {
      Notice notice;
      if (((notice = (Notice)Player.noticeList.get(i)).type == type) && ((notice.name.compareTo(name) == 0) || ((type == 5) && name.equals(notice.sourceName))))
      {
        return notice;
      }
    }
    return null;
  }

  /**
   * Only types 0, 1 and 2 have their own label; any other value gets typeLabel3.
   */
  public static String typeLabel(byte type)
  {
    if (type == 0)
      return Strings.friend;
    if (type == 1)
      return Strings.typeLabel1;
    if (type == 2) {
      return Strings.typeLabel2;
    }
    return Strings.typeLabel3;
  }

  public int contribution;
  public short range;
  public short mapId;
}
