/*
 * Shows a scrollable popup of SelectionState entries, each drawn as a match card whose names split
 * into left and right columns, with star dividers between cards. Each onTick settles the scroller
 * and closes the popup on a tap outside it, then moves cursorX with actions 1 and 3 and, when
 * touch is allowed, scrolls that entry to the center. onScroll closes all popups on action -1 and
 * ignores every other action.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class OptionList extends MessageDialog {
  /**
   * Must hold SelectionState objects, since update casts each element.
   */
  public ActorList entries = new ActorList();

  public final void onScroll( int action, int value )
  {
    switch( action )
    {
      case -1:
        GameState.closeAllPopups();
        break;

      default:
        break;
    }
  }

  public final void update( Canvas2 canvas )
  {
    drawScrollFrameAlt( canvas, posX, posY, width, height, height );
    // The 8-pixel insets at top and bottom match the height - 16 visible span that handleLeftInput
    // centers against.
    canvas.setClip( posX + 10, posY + 8, width - 20, height - 16 );
    canvas.translate( 0, -scroller.current );
    int y = posY;
    int x = posX + 5;
    for( int index = 0; index < entries.size(); index++ )
    {
      SelectionState state = ( SelectionState )entries.get( index );
      PanelSkin.matchImage.drawFrame( state.count, x + width / 2, y + 20, 0, 3, canvas );
      int nameCount = state.names.length;
      // Despite its name, xPos is the vertical position of the first name row: 50 below the card
      // top, or 35 for a count of 1.
      int xPos = y + 20 + 30;
      if( state.count == 1 )
      {
        xPos = y + 35;
      }
      canvas.drawImage( PanelSkin.fightMatchImage, x + width / 2, y + itemHeight / 2 + 18, 3 );
      for( int ni = 0; ni < nameCount; ni++ )
      {
        // Count 2 draws each name under an emptyLabel line, the first half in the left column and
        // the second half in bold in the right.
        if( state.count == 2 )
        {
          if( ni < nameCount / 2 )
          {
            Fonts.small.drawString( canvas, Strings.emptyLabel, x + width / 4, xPos - GameState.fontHeight / 2, 2 );
            Fonts.small.drawString( canvas, state.names[ni], x + width / 4, xPos + GameState.fontHeight / 2, 2 );
          }
          else
          {
            Fonts.bold.drawString( canvas, Strings.emptyLabel, x + ( width / 4 ) * 3, xPos - GameState.fontHeight / 2, 2 );
            Fonts.bold.drawString( canvas, state.names[ni], x + ( width / 4 ) * 3, xPos + GameState.fontHeight / 2, 2 );
          }
        }
        else if( ni < nameCount / 2 )
        {
          if( state.index == 0 )
          {
            // The row offset is 30 * (ni % (nameCount / 2)); the right column counts rows from
            // nameCount / 2.
            PanelSkin.drawGlowText( canvas, state.names[ni], x + width / 4, xPos + 30 * ( ni % ( nameCount / 2 ) ), 2, 6, 7 );
          }
          else
          {
            Fonts.small.drawString( canvas, state.names[ni], x + width / 4, xPos + 30 * ( ni % ( nameCount / 2 ) ), 2 );
          }
        }
        else if( state.index == 1 )
        {
          // Right-column rows count from nameCount / 2. With a single name, nameCount / 2 is 0, so
          // the left branch is skipped and that name lands here at row 0; state.index 1 makes this
          // column glow, as index 0 does for the left.
          PanelSkin.drawGlowText( canvas, state.names[ni], x + ( width / 4 ) * 3, xPos + 30 * ( ni - nameCount / 2 ), 2, 4, 7 );
        }
        else
        {
          Fonts.bold.drawString( canvas, state.names[ni], x + ( width / 4 ) * 3, xPos + 30 * ( ni - nameCount / 2 ), 2 );
        }
      }
      // Dividers go only between entries: two full star images and a 38x5 region of the same
      // image, 40 pixels apart around the center.
      if( index < entries.size() - 1 )
      {
        for( int ci = 0; ci < 3; ci++ )
        {
          if( ci != 2 )
          {
            canvas.drawImage( PanelSkin.starMatchImage, x + width / 2 - 60 + ci * 40, y + itemHeight + 4, 0 );
          }
          else
          {
            canvas.drawRegion( PanelSkin.starMatchImage, 0, 0, 38, 5, 0, x + width / 2 - 60 + 80, y + itemHeight + 4, 0 );
          }
        }
      }
      y += itemHeight;
    }
    GameState.translateGraphics( canvas );
    // The right button is drawn only when there is no touch input.
    if( !GameState.hasTouch && rightBtn != null )
    {
      rightBtn.render( canvas, rightBtn.posX, rightBtn.posY );
    }
  }

  public final void onTick()
  {
    scroller.updateX();
    updateButtons();
    handleLeftInput();
  }

  public final void handleLeftInput()
  {
    boolean key = false;
    if( GameState.isActionHeld( 1 ) )
    {
      cursorX--;
      GameState.clearActionKeys( 1 );
      key = true;
    }
    else if( GameState.isActionHeld( 3 ) )
    {
      cursorX++;
      GameState.clearActionKeys( 3 );
      key = true;
    }
    if( key )
    {
      //.......... Make sure cursorX is within the valid range ..........
      cursorX = PanelSkin.clampCoordinate( cursorX, entries.size() - 1, false );
      if( GameState.isTouchAllowed() )
      {
        // Centers the entry within the height - 16 visible span; for example, cursorX 1,
        // itemHeight 60 and height 136 give 120 - 60 = 60.
        scroller.setPosition( ( cursorX + 1 ) * itemHeight - ( height - 16 ) / 2 );
      }
    }
    super.updateBase();
  }

  public final void updateButtons()
  {
    scroller.settle();
    // A tap outside the popup closes it and consumes the click.
    if( GameState.pointerClicked && !GameState.isPointerInRect( posX, posY, width, height ) )
    {
      GameState.closeAllPopups();
      GameState.pointerClicked = false;
    }
  }
}
