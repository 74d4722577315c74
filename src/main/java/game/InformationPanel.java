/*
 * Runs a two-pane stats menu: one pane lists the hero's inventory stats with summed bonuses from
 * effects and equipment, and the other lists Player.potentialStats with the free point count and
 * lets the player spend points on the focused entry. refresh sizes one MotionTracker and one
 * ScrollIndicator per pane from the list lengths, and it must run before update or onTick touch
 * rightPane. Keys, taps and onExit change scrollPos and start a slide, and onTick moves
 * slideOffset toward targetScroll while update shifts the canvas by it. Points are spent through
 * onScroll, which either sends the amount at once or opens a popup of amount buttons.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;
import com.dorverio.onepiece2.ActorList;

/**
 * Two-pane menu. scrollPos 0 shows the inventory stat list and scrollPos 1 shows the potentialStats
 * list. Switching panes slides the content horizontally by contentWidth.
 */
public final class InformationPanel extends MenuPanel {
  /**
   * Button labelled Strings.use; on the potential pane with touch allowed it becomes centerBtn and
   * lowerRightBtn, and a tap on a slot while points remain clicks it.
   */
  private Widget headerButton;
  private MotionTracker leftPane, rightPane;
  /**
   * Last keyboard scroll position of the inventory pane, copied into the new tracker by refresh so
   * that rebuilding the panes does not jump back to the top.
   */
  private int savedLeftPos = 0;
  private ScrollIndicator leftHeader = new ScrollIndicator();
  private ScrollIndicator rightHeader = new ScrollIndicator();
  /**
   * Each tick slideOffset moves toward targetScroll by scrollStep, and scrollStep grows by 10, so
   * a slide speeds up; all three are reset whenever the pane switches.
   */
  private int targetScroll, slideOffset, scrollStep = 20;
  /**
   * Height of one potential-stat slot, four font lines, set in refresh.
   */
  private int slotHeight;
  /**
   * Ticks left to show arrow frame 1 on the focused slot after a tap; set to 5 and counted down in
   * onTick.
   */
  private int flashTimer;
  /**
   * Amounts offered in the spend popup, each capped at Player.statPoints.
   */
  private int[] amountChoices = { 1, 2, 10 };
  /**
   * Cleared while setItems swaps Player.potentialStats and by clears(). While it is false, the right
   * pane skips drawing the slot list.
   */
  private static boolean listReady;

  static {
    Static.regClass( 85 );
    cinitclone();
  }

  /**
   * Sets listReady back to true; the static initializer calls it once when the class loads.
   */
  public static void cinitclone() {
    listReady = true;
  }

  public InformationPanel( String s ) {
    //.......... Constructor: initializes panel with title ..........
    label = s;
    // leftPane is only an empty tracker here and rightPane stays null; refresh replaces both with
    // sized trackers.
    setupHeader();
    leftPane = new MotionTracker();
    kind = 2;
  }

  public final void refresh() {
    // Scroll range is the list's pixel height minus the visible height plus a margin on each side:
    // 20 items at fontHeight 12, contentHeight 200 and margin 8 give 240 - 200 + 16 = 56; a short
    // list gives a negative max, which hides the indicator.
    int leftMax = BattleScene.hero.inventory.size() * GameState.fontHeight - contentHeight + ( margin << 1 );
    leftPane = new MotionTracker( contentX, contentY, contentWidth, contentHeight, 0, 0, leftMax, true );
    leftHeader.init( contentX + contentWidth + margin, contentY + margin / 2, contentHeight - ( margin << 1 ), -7967666 );
    // Both fields get the saved value so the pane reopens where the player left it.
    leftPane.current = savedLeftPos;
    leftPane.position = savedLeftPos;
    slotHeight = GameState.fontHeight << 2;
    // Adds 1.5 font lines for the points header above the slots: fontHeight 12 (slotHeight 48),
    // five stats, contentHeight 200 and margin 8 give 240 - 200 + 16 + 18 = 74.
    int rightMax = Player.potentialStats.length * slotHeight - contentHeight + ( margin << 1 ) + GameState.fontHeight * 3 / 2;
    rightPane = new MotionTracker( contentX, contentY, contentWidth, contentHeight, 0, 0, rightMax, true );
    rightHeader.init( contentX + contentWidth + margin, contentY + margin / 2, contentHeight - ( margin << 1 ), -7967666 );
  }

  /**
   * Handles popup results: rank 0 starts spending on the focused stat, 1 reads a typed count, and
   * 2 sends tid as the count; each send passes the focused index as a byte and the count as a
   * short.
   */
  public final void onScroll( int rank, int tid ) {
    switch( rank ) {
      case 0:
        // The amount choices depend on Player.statPoints. Exactly 1 sends a single use at once. 0
        // or less shows a message.
        if( focus >= 0 && focus < Player.potentialStats.length ) {
          if( Player.statPoints <= 1 ) {
            if( Player.statPoints == 1 ) {
              PacketSender.getInstance().sendByteFlagPair( ( byte )focus, ( short )1 );
            }
            else {
              GameState.showMessage( Strings.noItemMessage );
            }
          }
          else {
            ActorList buttons = new ActorList();
            // Each choice is capped at statPoints, and the loop stops after the first choice that
            // reaches it. For example, with statPoints 5 the buttons are +1, +2, +5.
            for( int k = 0; k < amountChoices.length; k++ ) {
              int amount = amountChoices[k];
              if( amount > Player.statPoints ) {
                amount = Player.statPoints;
              }
              Widget button = new Widget( new StringBuffer().append( "+" ).append( amount ).toString(), 2, amount, this );
              if( GameState.hasTouch ) {
                button.pressDepth = 3;
              }
              buttons.add( button );
              if( amountChoices[k] >= Player.statPoints ) {
                break;
              }
            }
            GameState.showPopupWithTitle(
                new StringBuffer( String.valueOf( Strings.promptPrefix ) ).append( Strings.statNames[focus] )
                    .append( "?" ).toString(), buttons,
                true, Strings.information );
          }
        }
        return;
      case 1:
        // A negative or unparsable count falls back to 1.
        int k = 0;
        try {
          k = Integer.parseInt( ( ( ChoiceDialog )null ).inputField.getText() );
          if( k < 0 ) {
            k = 1;
          }
        } catch( Exception ex ) {
          k = 1;
        }
        PacketSender.getInstance().sendByteFlagPair( ( byte )focus, ( short )k );
        GameState.closeAllPopups();
        break;

      case 2:
        PacketSender.getInstance().sendByteFlagPair( ( byte )focus, ( short )tid );
        GameState.closeAllPopups();
        return;

      default:
        return;
    }
  }

  /**
   * Rebuilds the header button at the bottom center and must run after scrollPos changes, since it
   * sets or clears centerBtn and lowerRightBtn by the current pane; on the potential pane without
   * touch, those two keep whatever they held.
   */
  private void setupHeader() {
    headerButton = new Widget( Strings.use, 0, this );
    headerButton.setLabelAndSprite( Screen.halfWidth, Screen.logicalHeight - Widget.defaultHeight / 2, null,
        headerButton.label );
    if( scrollPos == 1 ) {
      if( GameState.isTouchAllowed() ) {
        centerBtn = headerButton;
        lowerRightBtn = centerBtn;
      }
    }
    else {
      centerBtn = null;
      lowerRightBtn = null;
    }
  }

  /**
   * Draws the tab header, then clips to the content frame and draws the active pane shifted left
   * by slideOffset and up by its tracker's current offset.
   */
  public final void update( Canvas2 canvas ) {
    canvas.setColor( -2573687 );
    int frameIndex = 0;
    // While sub-state 1 is active, the active tab gets a rounded highlight, left of center on the
    // potential pane and right of it on the inventory pane, with frame sprite index 2 or 1;
    // otherwise both titles are plain and frame 0 is used.
    if( GameScreen2.isSubActive( ( byte )1 ) ) {
      if( scrollPos == 1 ) {
        canvas.fillRoundRect(
            MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 - MenuPanel.panelWidth / 4 * 3 / 2,
            MenuPanel.panelY + 7,
            MenuPanel.panelWidth / 4 * 3 / 2, 16, 4, 4 );
        frameIndex = 2;
        PanelSkin.drawGlowText( canvas, Strings.information,
            MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 + 15, MenuPanel.panelY + 9, 0, 6, 5 );
        Fonts.bold.drawString( canvas, Strings.potential,
            MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 - 15, MenuPanel.panelY + 9, 1 );
      }
      else if( scrollPos == 0 ) {
        canvas.fillRoundRect( MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2, MenuPanel.panelY + 7,
            MenuPanel.panelWidth / 4 * 3 / 2, 16, 4, 4 );
        frameIndex = 1;
        Fonts.bold.drawString( canvas, Strings.information,
            MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 + 15, MenuPanel.panelY + 9, 0 );
        PanelSkin.drawGlowText( canvas, Strings.potential,
            MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 - 15, MenuPanel.panelY + 9, 1, 6, 5 );
      }
    }
    else {
      Fonts.bold.drawString( canvas, Strings.information,
          MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 + 15, MenuPanel.panelY + 9, 0 );
      Fonts.bold.drawString( canvas, Strings.potential,
          MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 - 15, MenuPanel.panelY + 9, 1 );
    }
    PanelSkin.frameSprite.drawFrame( frameIndex, MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2,
        MenuPanel.panelY + 9 + 6, 0, 3, canvas );
    // Blinks the highlight while points remain: it shows on 8 of every 10 frames.
    if( Player.statPoints > 0 && GameState.frameCounter % 10 < 8 ) {
      canvas.drawImage( NoticePanel.highlightImage,
          MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 + 9,
          MenuPanel.panelY + 9, 3 );
    }
    GameState.translateGraphics( canvas );
    PanelSkin.drawLevelFrame( canvas, contentX, contentY, contentWidth, contentHeight - margin, ( byte )0, 4 );
    // The clip sits one pixel inside the drawn frame, whose height is contentHeight - margin.
    canvas.setClip( contentX - 1, contentY + 1, contentWidth + 2, contentHeight - margin - 2 );
    canvas.translate( contentX, contentY );
    if( scrollPos == 1 ) {
      // Potential content is laid out one contentWidth to the right, so it slides in from the
      // right as slideOffset grows from 0 and is fully in view at contentWidth.
      canvas.translate( -slideOffset, -rightPane.current );
      if( GameState.isTouchAllowed() ) {
        // Outlines the focused slot with four 1-pixel lines; boxTop skips the half margin and the
        // 1.5-line points header.
        int boxTop = margin / 2 + GameState.fontHeight * 3 / 2;
        int boxLeft = 0 + contentWidth;
        Canvas2 g = canvas;
        int alpha = -330796;
        g.setColor( alpha );
        g.fillRect( boxLeft + margin / 2, boxTop + focus * slotHeight, 1, slotHeight );
        g.fillRect( boxLeft + contentWidth - margin / 2 - 1, boxTop + focus * slotHeight, 1, slotHeight );
        g.fillRect( boxLeft + margin / 2 + 1, boxTop + focus * slotHeight - 1, contentWidth - margin - 1, 1 );
        g.fillRect( boxLeft + margin / 2 + 1, boxTop + focus * slotHeight + slotHeight, contentWidth - margin - 1, 1 );
      }
      // startX is the vertical pen position despite its name; each slot advances it by slotHeight.
      int startX = margin;
      int textLeft = 0 + contentWidth;
      Fonts.normal.drawString( canvas,
          new StringBuffer( String.valueOf( Strings.countLabel ) ).append( ": " ).append( Player.statPoints )
              .toString(),
          textLeft + margin, startX, 0 );
      startX += GameState.fontHeight + GameState.fontHeight / 2;
      if( listReady ) {
        for( int j = 0; j < Player.potentialStats.length; j++ ) {
          ItemDef2 slot = Player.potentialStats[j];
          Fonts.normal
              .drawString( canvas,
                  new StringBuffer( String.valueOf( slot.name ) ).append( ": " ).append( slot.id )
                      .toString(),
                  textLeft + margin, startX, 0 );
          if( slot.value > 0 ) {
            // The width includes the trailing space, so the bold +value starts one space after the
            // id.
            int textWidth = Fonts.normal
                .stringWidth( new StringBuffer( String.valueOf( slot.name ) ).append( ": " ).append( slot.id )
                    .append( " " ).toString() );
            Fonts.bold.drawString( canvas, new StringBuffer( "+" ).append( slot.value ).toString(),
                textLeft + margin + textWidth, startX, 0 );
          }
          // Each ingredient goes on its own indented line under the slot title, fontHeight - 2
          // apart.
          for( int l = 0; l < slot.ingredients.length; l++ ) {
            String line = ItemEntry.describeType( slot.ingredients[l] );
            Fonts.normal.drawString( canvas, line, textLeft + ( margin << 1 ), startX + ( GameState.fontHeight - 2 ) * ( l + 1 ),
                0 );
          }
          if( !GameState.lowResolution ) {
            // Frame 2 when no points remain, 1 on the focused slot while flashTimer runs, else 0.
            int k = 0;
            if( Player.statPoints <= 0 )
            {
              k = 2;
            }
            else if( flashTimer > 0 && j == focus )
            {
              k = 1;
            }
            PanelSkin.arrowSprite.drawFrame( k,
                textLeft + contentWidth - PanelSkin.arrowSprite.frameWidth / 2
                    - ( GameState.fontHeight * 3 - PanelSkin.arrowSprite.frameHeight / 2 ) / 2,
                startX + GameState.fontHeight * 3 / 2 - margin / 2, 0, 3, canvas );
          }
          startX += slotHeight;
        }
      }
      if( GameScreen2.isSubActive( ( byte )1 ) ) {
        super.update( canvas );
        // A max of 0 or less means the list fits, so no indicator is drawn.
        if( rightPane.max > 0 ) {
          rightHeader.draw( canvas );
        }
      }
    }
    else if( scrollPos == 0 ) {
      // Inventory content starts at x 0, so it slides in from the left as slideOffset falls from
      // contentWidth to 0.
      canvas.translate( -slideOffset, -leftPane.current );
      paintItems( canvas );
    }
  }

  /**
   * Draws one row per inventory stat, then the sum of matching bonuses: from each effect the first
   * extra of the same type, plus the first equipped stat of that type. For example, +3 from an
   * effect and -5 from equipment give -2, drawn in red with no plus sign; a zero total draws
   * nothing.
   */
  private void paintItems( Canvas2 canvas ) {
    for( int index = 0; index < BattleScene.hero.inventory.size(); index++ ) {
      ItemStat stat = ( ItemStat )BattleScene.hero.inventory.get( index );
      String s = Item2.describeType( stat );
      Fonts.bold.drawString( canvas, s, margin, margin + index * GameState.fontHeight, 0 );
      if( BattleScene.hero.effects.size() > 0 ) {
        byte modType = stat.type;
        int yPos = margin + index * GameState.fontHeight;
        int total = 0;
        for( int ei = 0; ei < BattleScene.hero.effects.size(); ei++ ) {
          ParticleEffect effect = ( ParticleEffect )BattleScene.hero.effects.get( ei );
          if( effect.extras.size() > 0 ) {
            for( int ai = 0; ai < effect.extras.size(); ai++ ) {
              ItemStat extra = ( ItemStat )effect.extras.get( ai );
              if( extra.type == modType ) {
                total += extra.value;
                break;
              }
            }
          }
        }

        for( int ci = 0; ci < BattleScene.hero.equipped.size(); ci++ ) {
          ItemStat equippedStat = ( ItemStat )BattleScene.hero.equipped.get( ci );
          if( equippedStat.type == modType ) {
            total += equippedStat.value;
            break;
          }
        }

        if( total != 0 ) {
          // The bonus text starts one margin after the end of the description.
          int textWidth = Fonts.bold.stringWidth( s );
          String valueText = new StringBuffer()
              .append( Item2.formatValue( total, ItemEntry.statTypes[modType].rank ) )
              .toString();
          if( total > 0 ) {
            String plusText = new StringBuffer( "+" )
                .append( Item2.formatValue( total, ItemEntry.statTypes[modType].rank ) )
                .toString();
            Fonts.normal.drawString( canvas, plusText, textWidth + ( margin << 1 ), yPos, 0 );
          }
          else {
            Fonts.red.drawString( canvas, valueText, textWidth + ( margin << 1 ), yPos, 0 );
          }
        }
      }
    }

    if( GameScreen2.isSubActive( ( byte )1 ) ) {
      super.update( canvas );
      if( leftPane.max > 0 ) {
        leftHeader.draw( canvas );
      }
    }
  }

  /**
   * Settles only the visible pane's tracker and syncs its indicator, then advances the slide. With
   * contentWidth 200 and a step starting at 20, the offset goes 20, 50, 90, 140, 200 over five
   * ticks and is clamped at the target; each direction moves only on its own pane.
   */
  public final void onTick() {
    if( scrollPos == 0 ) {
      leftPane.settle();
      leftHeader.setValue( leftPane.current, leftPane.max );
    }
    else if( scrollPos == 1 ) {
      rightPane.settle();
      rightHeader.setValue( rightPane.current, rightPane.max );
    }
    if( flashTimer > 0 ) {
      flashTimer--;
    }
    if( slideOffset < targetScroll && scrollPos == 1 ) {
      slideOffset += scrollStep;
      scrollStep += 10;
      if( slideOffset > targetScroll ) {
        slideOffset = targetScroll;
      }
    }

    if( slideOffset > targetScroll && scrollPos == 0 ) {
      slideOffset -= scrollStep;
      scrollStep += 10;
      if( slideOffset < targetScroll ) {
        slideOffset = targetScroll;
      }
    }
  }

  /**
   * Pane 0: actions 1 and 3 scroll by one row and save the position, 0 returns to sub-state 0, and
   * 2 switches to the potential pane. Pane 1: actions 1 and 3 move the focus, and 0 slides back.
   */
  public final void handleLeftInput() {
    if( scrollPos == 0 ) {
      if( GameState.isActionHeld( 1 ) ) {
        GameState.clearActionKeys( 1 );
        leftPane.setPosition( leftPane.position - MenuPanel.rowHeight );
        savedLeftPos = leftPane.position;
      }
      else if( GameState.isActionHeld( 3 ) ) {
        leftPane.setPosition( leftPane.position + MenuPanel.rowHeight );
        savedLeftPos = leftPane.position;
        GameState.clearActionKeys( 3 );
      }
      else if( GameState.isActionHeld( 0 ) ) {
        GameScreen2.setSubState( ( byte )0 );
        GameState.clearActionKeys( 0 );
      }
      else if( GameState.isActionHeld( 2 ) ) {
        GameState.clearActionKeys( 2 );
        scrollPos = 1;
        targetScroll = contentWidth;
        scrollStep = 20;
        slideOffset = 0;
        setupHeader();
      }
    }
    else if( scrollPos == 1 ) {
      boolean flag = false;
      if( GameState.isActionHeld( 1 ) ) {
        GameState.clearActionKeys( 1 );
        focus--;
        flag = true;
      }
      else if( GameState.isActionHeld( 3 ) ) {
        GameState.clearActionKeys( 3 );
        focus++;
        flag = true;
      }
      else if( GameState.isActionHeld( 0 ) ) {
        GameState.clearActionKeys( 0 );
        targetScroll = 0;
        scrollStep = 20;
        slideOffset = contentWidth;
        scrollPos = 0;
        setupHeader();
      }
      if( flag ) {
        // After clamping, with touch allowed, the focused slot is centered: focus 2 with
        // slotHeight 48 and contentHeight 200 scrolls to 144 - 100 = 44.
        focus = PanelSkin.clampCoordinate( focus, Player.potentialStats.length - 1, true );
        if( GameState.isTouchAllowed() ) {
          rightPane.setPosition( ( focus + 1 ) * slotHeight - contentHeight / 2 );
        }
      }
    }
    super.handleLeftInput();
    handleLowerLeftInput();
  }

  public final void updateButtons() {
    // A tap on the tab strip toggles the pane and starts the slide from the side the new content
    // enters.
    if( GameState.isClickedInRect(
        MenuPanel.panelX + 22 + ( MenuPanel.panelWidth - 22 ) / 2 - MenuPanel.panelWidth / 4 * 3 / 2 - 6,
        MenuPanel.panelY + 7, MenuPanel.panelWidth / 4 * 3 - 20, 28 ) ) {
      GameState.pointerClicked = false;
      if( scrollPos == 0 ) {
        scrollPos = 1;
        targetScroll = contentWidth;
        slideOffset = 0;
      }
      else if( scrollPos == 1 ) {
        scrollPos = 0;
        targetScroll = 0;
        slideOffset = contentWidth;
      }
      scrollStep = 20;
      setupHeader();
    }
    if( scrollPos == 0 ) {
      leftPane.updateX();
    }
    else if( scrollPos == 1 ) {
      rightPane.updateX();
      if( GameState.pointerClicked && GameState.isPointerInRect( contentX, contentY, contentWidth, contentHeight ) ) {
        // Maps the tap to a slot using y relative to the first slot's top plus the scroll offset.
        // With contentY 40, margin 8 and fontHeight 12 the first slot starts at 66, so pointerY
        // 150 at offset 0 gives dy 84 and index 1. The dy >= 0 test is needed because a tap on the
        // header gives a small negative dy that divides to 0.
        int dy = GameState.pointerY - ( contentY + margin + GameState.fontHeight * 3 / 2 ) + rightPane.current;
        int index = dy / slotHeight;
        if( dy >= 0 && index < Player.potentialStats.length ) {
          focus = index;
          flashTimer = 5;
          if( Player.statPoints > 0 ) {
            headerButton.onClick();
          }
        }
        // The click is consumed for any tap inside the content area, whether or not it hit a slot.
        GameState.pointerClicked = false;
      }
    }
    super.updateButtons();
  }

  /**
   * Replaces the potential list with the draw flag cleared during the swap; refresh must run again
   * for rightPane's range to match the new length.
   */
  public static void setItems( ItemDef2[] items ) {
    listReady = false;
    Player.potentialStats = items;
    listReady = true;
  }

  /**
   * Flips scrollPos and rebuilds the header buttons for the new pane.
   */
  public final void onExit() {
    if( scrollPos == 0 ) {
      scrollPos = 1;
    }
    else {
      scrollPos = 0;
    }
    targetScroll = contentWidth;
    scrollStep = 20;
    slideOffset = 0;
    setupHeader();
  }

  /**
   * Stops the slot list from drawing until setItems or cinitclone sets the flag again.
   */
  public static void clears() {
    listReady = false;
  }
}
