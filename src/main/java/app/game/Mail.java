/*
 * Player notifications of seven types, kept in Player.mails. addOrUpdate reuses an entry with the
 * same name and type (the kept key for type 5) or creates one, and sets its stage from the type.
 * Only a new entry gets a BattleHud effect and is appended, and every call ends with
 * BattleScene.countSelected. activate clears the new flag and opens a menu chosen by type. The
 * finders scan linearly and return the first match or null.
 */
package app.game;

import com.dorverio.onepiece3.GameMidlet;
import com.dorverio.onepiece3.ObjectList;

public final class Mail {
    public short extra;
    public Actor source;
    public int posX;
    public int posY;
    public short code;
    public int slot;
    public int id;
    public boolean isNew = false;
    public boolean isActive = false;
    public String name;
    public int rank;
    public byte type;
    public byte stage;
    public byte flags;
    public String subject;
    public byte state = -1;
    private int amount;
    private String fullText;
    /**
     * The name as last passed to addOrUpdate, used to match type 5 entries.
     */
    private String key;
    public int maxTime;
    public int timeLeft;
    public byte rarity = 0;
    public short valueA;
    public short valueB;
    public short valueC;
    public int lastSeen = 0;
    public int count;

    public Mail(int id) {
        this.id = id;
        // slot stays -1 until setPosition assigns one.
        this.slot = -1;
    }

    public final void setInfo(String name, short code, byte rarity, byte extra) {
        this.name = name;
        this.code = code;
        this.rarity = rarity;
        this.extra = extra;
    }

    public final void setPosition(int x, int y, int slot) {
        this.posX = x;
        this.posY = y;
        this.slot = slot;
    }

    /**
     * Stages by type: 0 gives 1, 1 gives 2, 2 gives 0, 3 gives 3, 4 gives 4, 5 gives 2 and 6 gives
     * 5, and other types keep their stage. An existing entry keeps its id, so id applies only to
     * new mails.
     */
    public static void addOrUpdate(int id, byte type, String name, String subject, int amount) {
        boolean isNew = false;
        // Type 5 is matched by key because its name field is overwritten with Strings.altName
        // below.
        Mail mail = type == 5 ? findByKey(name, type) : findByName(name, type);
        if (mail == null) {
            mail = new Mail(id);
            isNew = true;
        }
        mail.type = type;
        mail.name = name;
        mail.key = name;
        mail.isNew = true;
        mail.subject = subject;
        mail.amount = amount;
        if (mail.type == 0) {
            mail.stage = (byte) 1;
            if (isNew) {
                BattleHud.addEffect(mail);
            }
        } else if (mail.type == 1) {
            mail.stage = (byte) 2;
            if (isNew) {
                BattleHud.addEffect(mail);
            }
        } else if (mail.type == 2) {
            // Type 2 stays not new, with no effect, when it comes from selfName or has an empty
            // subject.
            mail.stage = (byte) 0;
            mail.isNew = false;
            if (name.compareTo(Strings.selfName) != 0 && subject.length() > 0) {
                if (isNew) {
                    BattleHud.addEffect(mail);
                }
                mail.isNew = true;
            }
        } else if (mail.type == 3) {
            mail.stage = (byte) 3;
            if (isNew) {
                BattleHud.addEffect(mail);
            }
        } else if (mail.type == 4) {
            mail.stage = (byte) 4;
            if (isNew) {
                BattleHud.addEffect(mail);
            }
        } else if (mail.type == 5) {
            mail.stage = (byte) 2;
            // Type 5 keeps name plus subject as the full text. The subject shows the name, cut to
            // 15 characters when it is longer than 16, and the name is replaced by
            // Strings.altName, so later lookups by the first name go through the kept key.
            mail.fullText = new StringBuffer(String.valueOf(name)).append(subject).toString();
            mail.subject = name;
            if (mail.subject.length() > 16) {
                mail.subject = mail.subject.substring(0, 15);
            }
            mail.name = Strings.altName;
            if (isNew) {
                BattleHud.addEffect(mail);
            }
        } else if (mail.type == 6) {
            mail.stage = (byte) 5;
            if (isNew) {
                BattleHud.addEffect(mail);
            }
        }
        // Only new entries are appended, so through this method each name and type pair, or key
        // and type for type 5, appears once.
        if (isNew) {
            Player.mails.add(mail);
        }
        BattleScene.countSelected();
    }

    /**
     * Searches the given list rather than Player.mails.
     */
    public static Mail findById(int id, ObjectList ids) {
        for (int i = 0; i < ids.size(); i++) {
            Mail mail = (Mail) ids.get(i);
            if (mail.id == id) {
                return mail;
            }
        }
        return null;
    }

    public final void activate() {
        if (this.isNew) {
            this.isNew = false;
        }
        BattleScene.countSelected();
        ObjectList menu = new ObjectList();
        switch (this.type) {
            case 0:
                menu.add(GameCanvas.buttonIcons.saveIcon);
                menu.add(GameCanvas.buttonIcons.cancelIcon);
                GameCanvas.showMenu(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.attackSuffix).toString(), menu, true);
                return;
            case 1:
                menu.add(GameCanvas.buttonIcons.okIcon);
                menu.add(GameCanvas.buttonIcons.cancelIcon);
                GameCanvas.showMenu(new StringBuffer(String.valueOf(this.name)).append(Strings.defendSuffix).toString(), menu, true);
                return;
            case 2:
                // Type 2 does nothing while the message list is already showing. Otherwise a
                // keypad device with another sender gets a join menu. A touch device or a self
                // sender opens the message list with an empty message for that name.
                if (GameCanvas.currentScreen != GameCanvas.messageList) {
                    if (!GameCanvas.touchOnly && this.name.compareTo(Strings.selfName) != 0) {
                        menu.add(GameCanvas.buttonIcons.warnIcon);
                        menu.add(GameCanvas.buttonIcons.cancelIcon);
                        GameCanvas.showMenu(new StringBuffer(String.valueOf(Strings.joinPrefix)).append(" ").append(this.name).toString(), menu, true);
                        return;
                    }
                    GameCanvas.messageList.addMessage(this.name, "", "", (byte) 0, true);
                    GameCanvas.messageList.open(GameCanvas.currentScreen);
                    return;
                }
                return;
            case 3:
                menu.add(Screen.icon);
                menu.add(GameCanvas.buttonIcons.deleteIcon);
                menu.add(GameCanvas.buttonIcons.cancelIcon);
                // The removal title is formatted with the name and the amount.
                GameCanvas.showMenu(GameMidlet.format(Strings.removeTitle, new String[]{this.name, new StringBuffer().append(this.amount).toString()}), menu, true);
                return;
            case 4:
                menu.add(GameCanvas.buttonIcons.dropIcon);
                menu.add(GameCanvas.buttonIcons.cancelIcon);
                GameCanvas.showMenu(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.healSuffix).toString(), menu, true);
                return;
            case 5:
                menu.add(GameCanvas.buttonIcons.hintIcon);
                menu.add(GameCanvas.buttonIcons.cancelIcon);
                // Type 5 shows the combined name and subject text.
                GameCanvas.showMenu(this.fullText, menu, true);
                return;
            case 6:
                menu.add(GameCanvas.buttonIcons.giftIcon);
                menu.add(GameCanvas.buttonIcons.cancelIcon);
                GameCanvas.showMenu(new StringBuffer(String.valueOf(this.name)).append(Strings.buffSuffix).toString(), menu, true);
                return;
            default:
                return;
        }
    }

    /**
     * Type 5 names become Strings.altName, so this finds type 5 entries only by that name.
     */
    public static Mail findByName(String name, byte type) {
        for (int i = 0; i < Player.mails.size(); i++) {
            Mail mail = (Mail) Player.mails.get(i);
            if (mail.name.compareTo(name) == 0 && mail.type == type) {
                return mail;
            }
        }
        return null;
    }

    private static Mail findByKey(String key, byte type) {
        for (int i = 0; i < Player.mails.size(); i++) {
            Mail mail = (Mail) Player.mails.get(i);
            // equals is called on the given key, so entries without a key do not match.
            if (mail.type == type && key.equals(mail.key)) {
                return mail;
            }
        }
        return null;
    }

    /**
     * Types 0 to 2 have their own labels; every other type shares typeNameD.
     */
    public static String typeLabel(byte type) {
        if (type == 0) {
            return Strings.typeNameA;
        }
        if (type == 1) {
            return Strings.typeNameB;
        }
        if (type == 2) {
            return Strings.typeNameC;
        }
        return Strings.typeNameD;
    }
}
