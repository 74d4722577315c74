/*
 * Keeps one shared chat input panel. getInstance builds it lazily, and toggle flips the static
 * isOpen flag, focusing the text field when the panel opens. Key, pointer and paint calls go to
 * the text field before the base panel. submit sends non-empty text to the server, keeps it as the
 * player's last message and empties the field. clears drops the instance, so the next getInstance
 * builds a new panel.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.TextField;

public final class ChatPanel extends PanelRenderer
{

    public TextField textField;
    private static ChatPanel instance;
    /**
     * Static, so the open state outlives the instance; both the static initialiser and clears set
     * it back to false.
     */
    public static boolean isOpen;

    public static ChatPanel getInstance()
    {
        if(instance == null)
            return instance = new ChatPanel();
        else
            return instance;
    }

    public void toggle()
    {
        isOpen = !isOpen;
        if(isOpen)
            textField.requestFocus();
    }

    protected ChatPanel()
    {
        textField = new TextField();
        textField.bordered = false;
        textField.setActive(true);
        // Places the field above the bottom button row: screen height minus the button height, the
        // field's own height and a 5px gap.
        textField.y = GameConfig.screenHeight - Actor.defaultHeight - textField.height - 5;
        textField.width = GameConfig.screenWidth - 20;
        // The width is the screen width minus 20, so centring it always gives x = 10.
        textField.x = (GameConfig.screenWidth - textField.width) / 2;
        textField.setMaxLength(70);
        textField.setLabel(Strings.sendLabel);
        // Only key-driven devices get soft buttons (back, send and the field's clear button);
        // pointer devices tap the field directly.
        if(!GameCanvas.hasPointerEvents)
        {
            leftButton = new Actor(Strings.backLabel, 0);
            centerButton = new Actor(Strings.sendLabel, 1);
            rightButton = textField.createClearButton();
        }
    }

    public void setScroll(int i)
    {
        textField.keyPressed(i);
    }

    public void update(Graphics2 g2)
    {
        super.update(g2);
        textField.paint(g2);
    }

    public void handleKeyButtons()
    {
        textField.update();
        super.handleKeyButtons();
    }

    public void handleClick()
    {
        textField.handlePointer();
        super.handleClick();
    }

    public void submit()
    {
        if(textField.getText().length() > 0)
        {
            WorldScene.gameState.lastMessage = textField.getText();
            ServerPacketSender.getInstance().sendChatOrCommand(textField.getText());
            textField.setText("");
        }
        // On pointer devices the panel closes after a submit even when the field was empty and
        // nothing was sent.
        if(GameCanvas.hasPointerEvents)
            isOpen = false;
    }

    public void onMouseMove(int action, int param)
    {
        switch(action)
        {
            // Action 0 cancels: it resets pending input, empties the field and closes the panel;
            // on key devices the field is set active again for the next opening.
            case 0:
            	GameCanvas.resetInput();
	            textField.setText("");
	            isOpen = false;
            	if(!GameCanvas.hasPointerEvents)
	            	textField.setActive(true);
            	break;
            	
            case 1:
            	submit();
            	break;
        }
    }

    static 
    {
        Static.regClass(54);
        cinitclone();
    }

	public static void cinitclone() {
		isOpen = false;
		
	}

	public static void clears() {
		instance = null;
        isOpen = false;
	}
}
