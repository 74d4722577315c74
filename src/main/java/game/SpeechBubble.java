/*
 * One chat channel shown in the chat menu. It holds its wrapped lines, an optional input field and
 * an unread marker. addMessage and submitInput wrap text into ElapsedTime lines, append them and
 * call updateOverflow. They also ask the chat menu to adjust its scroll only when this channel is
 * the one on screen. updateScroll keeps the MotionTracker scroll bar in step with the line count,
 * and drawFrame paints a styled, optionally blinking bubble frame. Layout depends on
 * GameState.chatMenu already existing when a bubble is built.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.TextField;

public class SpeechBubble extends PanelSkin // info - chat message and input
{
  public int cornerSize = 5;
  public int x;
  public int y;
  public int width;
  public int height;
  public int offsetX;
  public int offsetY;
  public int selectedLine;
  public MotionTracker scrollBar;
  public ActorList lines = new ActorList();
  public String text;
  public String abbrev;
  public String label;
  public byte noticeColor = -1;
  public boolean hasUnread = false;
  public TextField anchor;
  /**
   * 0 creates an input field, 2 replaces the title with Strings.channelTitle, and 3 lets
   * submitCommand send commands.
   */
  public byte kind = 0;
  /**
   * Pixels by which the line content exceeds the visible list area. It is never negative.
   */
  public int overflow = 0;
  /**
   * Counts messages, not lines, in alternating channels, so every wrapped line of one message
   * shares a style.
   */
  private int alternator = 0;
  private byte alternating = 0;
  public ScrollIndicator divider = new ScrollIndicator();

  public SpeechBubble(String text, byte kind) {
    this.text = text;
    this.kind = kind;
    abbrev = text;
    // Abbreviations: "GeneralChat" (11 chars) gives abbrev "Gener" and label "GeneralCh...".
    // Titles under 10 chars are kept whole as label.
    if (text.length() >= 5) {
      abbrev = text.substring(0, 5);
    }
    label = text;
    if (text.length() >= 10) {
      label = text.substring(0, 9) + "...";
    }
    if (this.kind == 0) {
      // The input field sits at the bottom of the chat list, half the menu padding above its lower
      // edge.
      anchor = new TextField(GameState.chatMenu.listX,
          GameState.chatMenu.listY + GameState.chatMenu.listHeight - TextField.preferredHeight() - GameState.chatMenu.padding / 2,
          GameState.chatMenu.listWidth);
    } else if (this.kind == 2) {
      // Only this.text changes here. The alternation test below still compares the original
      // constructor argument.
      this.text = Strings.channelTitle;
    }
    // these channels colour their lines alternately instead of by sender
    if (text.compareTo(Strings.dialogTitle) != 0 && text.compareTo(Strings.mutedTitle) != 0
        && text.compareTo(Strings.pairTitle) != 0) {
      alternating = 0;
    } else {
      alternating = 1;
    }
    // The divider is placed right of the list, twice the padding beyond its width, and spans the
    // list height.
    divider.init(GameState.chatMenu.listX + GameState.chatMenu.listWidth + (GameState.chatMenu.padding << 1),
        GameState.chatMenu.listY, GameState.chatMenu.listHeight, -7967666);
  }

  /**
   * Empty messages are ignored entirely and do not mark the channel unread.
   */
  public final void addMessage(String message, String sender) {
    if (message.length() > 0) {
      String[] wrapped = Fonts.normal.wrap(message, GameState.chatMenu.listWidth);
      ElapsedTime[] added = toLines(wrapped, styleFor(sender));
      if (added != null) {
        for (int i = 0; i < added.length; i++) {
          lines.add(added[i]);
        }
      }
      updateOverflow();
      // Scroll bounds change only when content overflows and this channel is the one selected on
      // screen.
      if (this.overflow > 0 && GameState.stage == GameState.chatMenu && GameState.chatMenu.selectedItem != null
          && GameState.chatMenu.selectedItem == this) {
        GameState.chatMenu.updateScrollBounds(wrapped.length, (byte) 1);
      }
      // mark as unread when this channel is not the one on screen
      if ((GameState.chatMenu.selectedItem != null && GameState.chatMenu.selectedItem != this
          || GameState.stage != GameState.chatMenu) && text.compareTo(Strings.mutedTitle) != 0) {
        hasUnread = true;
        // Picks a random value 1..10 each time the channel is marked unread.
        noticeColor = (byte) MathUtil.randomInRange(1, 11);
      }
    }
  }

  /**
   * Sends the input field's text to the server under this channel's text, and echoes it locally
   * with the hero's name prefixed.
   */
  public final void submitInput(String sender) {
    String input = "";
    if (anchor != null) {
      input = anchor.getText();
    }
    if (input.length() > 0) {
      String[] wrapped = Fonts.normal.wrap(BattleScene.hero.displayName + ": " + input, GameState.chatMenu.listWidth);
      ElapsedTime[] added = toLines(wrapped, styleFor(sender));
      if (added != null) {
        for (int i = 0; i < added.length; i++) {
          lines.add(added[i]);
        }
      }
      updateOverflow();
      // Unlike addMessage, this step does not check overflow, so the scroll bounds refresh even
      // while everything fits.
      if (GameState.stage == GameState.chatMenu && GameState.chatMenu.selectedItem != null
          && GameState.chatMenu.selectedItem == this) {
        GameState.chatMenu.updateScrollBounds(wrapped.length, (byte) 1);
      }
      PacketSender.getInstance().sendStringPair(text, input);
    }
    // The field is cleared even when nothing was sent.
    if (anchor != null) {
      anchor.setText("");
    }
  }

  public final void updateOverflow() {
    // Example: 20 lines at font height 12 is 240 px. A list 200 px high, minus a 20 px input field
    // and 2 px for kind 0, shows 178, giving overflow 62.
    overflow = lines.size() * GameState.fontHeight
        - (GameState.chatMenu.listHeight - (kind == 0 ? TextField.preferredHeight() + 2 : 0));
    if (overflow < 0) {
      overflow = 0;
    }
  }

  /**
   * Returns null for a null or empty array, which callers check before appending.
   */
  public static ElapsedTime[] toLines(String[] texts, byte style) {
    if (texts != null && texts.length != 0) {
      ElapsedTime[] result = new ElapsedTime[texts.length];
      for (int i = 0; i < texts.length; i++) {
        result[i] = new ElapsedTime(texts[i], style);
      }
      return result;
    }
    return null;
  }

  private byte styleFor(String sender) {
    int style;
    // In alternating channels styles go 0, 5, 0, 5… per message regardless of sender. Elsewhere
    // the hero's own messages get 5 and others get 0.
    if (alternating == 1) {
      style = alternator % 2 == 0 ? 0 : 5;
      alternator++;
    } else if (sender.compareTo(BattleScene.hero.displayName) == 0) {
      style = 5;
    } else {
      style = 0;
    }
    return (byte) style;
  }

  public void update(Canvas2 g) {
    super.update(g);
  }

  public void handlePointer(int first, int second, int third, int fourth, int fifth, int sixth) {
  }

  public void open() {
  }

  public void tick() {
  }

  public void close() {
  }

  public void onDrag(short id, String name, String title, String content, byte type, byte state, short count, long time) {
  }

  public final void updateScroll(int added, byte mode) {
    // The visible height excludes the input field when there is one.
    int visible = this.height;
    if (anchor != null) {
      visible -= anchor.height;
    }
    if (mode == 1) {
      // 0: stick to the bottom, 1: keep the reader's position, 2: follow the new lines
      int target = scrollBar != null ? scrollBar.position : 0;
      // This decision reads position against the old max, before max is recomputed for the new
      // lines.
      int follow;
      // Position 0 or exactly max both count as "stick to the bottom". A reader more than one view
      // height above the bottom keeps their place, and one within the last view follows the new
      // lines.
      if (target != 0 && target != scrollBar.max) {
        if (target < scrollBar.max - this.height) {
          follow = 1;
        } else {
          follow = 2;
        }
      } else {
        follow = 0;
      }
      if (scrollBar == null) {
        scrollBar = new MotionTracker(x, y, width, visible, 0, 0, lines.size() * GameState.fontHeight - visible, true);
      } else {
        // max is clamped at 0 so content shorter than the view does not scroll.
        scrollBar.max = lines.size() * GameState.fontHeight - visible;
        if (scrollBar.max < 0) {
          scrollBar.max = 0;
        }
      }
      if (follow == 0) {
        scrollBar.setPosition(scrollBar.max);
        return;
      }
      if (follow == 1) {
        scrollBar.setPosition(target);
        scrollBar.current = target;
        return;
      }
      // Advances by the added lines' pixel height. For example, 3 lines at height 12 moves 36 px.
      scrollBar.setPosition(target + added * GameState.fontHeight);
      return;
    }
    // Mode 0 rebuilds the tracker from scratch, jumps to the bottom and selects the last line.
    // Modes other than 0 and 1 change nothing.
    if (mode == 0) {
      scrollBar = new MotionTracker(x, y, width, visible, 0, 0, lines.size() * GameState.fontHeight - visible, true);
      scrollBar.setPosition(scrollBar.max);
      scrollBar.current = scrollBar.max;
      this.selectedLine = lines.size() - 1;
    }
  }

  public final void submitCommand() {
    // Sends only from kind 3 channels with non-empty input, then clears the field.
    if (anchor != null && anchor.getText().length() > 0 && kind == 3) {
      PacketSender.getInstance().sendTypedValue((byte) 0, anchor.getText(), 0, (byte) 0);
      anchor.setText("");
    }
  }

  public void refresh() {
  }

  public final void drawFrame(Canvas2 g, byte style, byte arrow, int inset, int frameHeight, int top, boolean blink) {
    // Blinking needs touch to be allowed.
    if (!GameState.isTouchAllowed()) {
      blink = false;
    }
    // Out-of-range styles fall back to 4, which also keeps the corner frame index within the 0..9
    // style sets.
    if (style < 0 || style > 9) {
      style = 4;
    }
    int border;
    switch (style) {
      case 0:
        border = -10250290;
        break;
      case 1:
        border = -8147265;
        break;
      case 2:
        border = -1942704;
        break;
      case 3:
        border = -1930179;
        break;
      case 4:
        border = -4683678;
        break;
      case 5:
        border = -8009115;
        break;
      case 6:
        border = -336031;
        break;
      case 7:
        border = -2764079;
        break;
      case 8:
        border = -3704225;
        break;
      case 9:
        border = -986896;
        break;
      default:
        border = -4683678;
        break;
    }
    g.setColor(border);
    // The frame grows 2 px past x on each side, shrunk by inset. For example, x=10, width=100,
    // inset=3 gives left 11 and frameWidth 98.
    int left = x - 2 + inset;
    int upper = top - 1;
    int frameWidth = width + 4 - (inset << 1);
    g.fillRect(left, upper, frameWidth, frameHeight);
    // blinking frames flash black every six ticks
    if (blink && GameState.frameCounter % 12 < 6) {
      // Style 10 selects the black fill and also corner frames 40..43.
      style = 10;
    }
    int fill;
    switch (style) {
      case 0:
        fill = -14131303;
        break;
      case 1:
        fill = -12750201;
        break;
      case 2:
        fill = -6345178;
        break;
      case 3:
        fill = -6203113;
        break;
      case 4:
        fill = -7708871;
        break;
      case 5:
        fill = -10970049;
        break;
      case 6:
        fill = -2183124;
        break;
      case 7:
        fill = -8027262;
        break;
      case 8:
        fill = -6598604;
        break;
      case 9:
        fill = -5131855;
        break;
      case 10:
        fill = -16777216;
        break;
      default:
        fill = -7708871;
        break;
    }
    g.setColor(fill);
    // The corner sprite index is style*4 plus 0..3 for top-left, top-right, bottom-left and
    // bottom-right. The fills that follow draw the 1 px edges between the corners.
    PanelSkin.corners.drawFrame(style << 2, left, upper, 0, 0, g);
    PanelSkin.corners.drawFrame((style << 2) + 1, left - cornerSize + frameWidth + 1, upper, 0, 0, g);
    PanelSkin.corners.drawFrame((style << 2) + 2, left, upper + frameHeight - 4, 0, 0, g);
    PanelSkin.corners.drawFrame((style << 2) + 3, left - cornerSize + frameWidth + 1, upper + frameHeight - 4, 0, 0, g);
    g.fillRect(left, top + 3, 1, frameHeight - 8);
    g.fillRect(left - 1 + frameWidth, top + 3, 1, frameHeight - 8);
    g.fillRect(left + 4, upper, frameWidth - 8, 1);
    g.fillRect(left + 4, top + frameHeight - 2, frameWidth - 8, 1);
    // Arrow 1 points from the left side and arrow 2 from the right. Both are 7×7 cuts from
    // PanelSkin.arrows, 12 px below the frame top.
    if (arrow == 1) {
      g.drawRegion(PanelSkin.arrows, 0, 7, 7, 7, 0, left - 6, upper + 12, 0);
      return;
    }
    if (arrow == 2) {
      g.drawRegion(PanelSkin.arrows, 0, 0, 7, 7, 0, left + frameWidth - 1, upper + 12, 0);
    }
  }
}
