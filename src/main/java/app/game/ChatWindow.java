/*
 * A chat box that keeps each received message as TimestampLabel rows in the inherited messages
 * list. handleEvent wraps a message into a header row, its continuation rows and one trailing
 * timestamp row, and tags all of them with the message id in count. The header's flags holds the
 * bubble's row count. tick, reset, useQuickSlot and handleSlotTouch keep lastIndex on a header row
 * and scroll the shared Cursor to it, and updateAndDraw paints only the rows near Cursor.offset. A
 * level-1 header picked by key or tap becomes target, which the popup actions in onPointerPress
 * send to the server.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import app.game.com.dorverio.onepiece.InputField;
import com.dorverio.onepiece3.ObjectList;

/**
 * 	Chat box
 */
public final class ChatWindow extends MessageBubble {
	private TextSprite tabAll;
	private TextSprite tabGuild;
	private TextSprite tabParty;
	/**
	 * Built from the chosen level-1 header's slot, sender name and message id, and read by actions
	 * 0 to 2 of onPointerPress.
	 */
	private Mail target;
	private TextSprite tabChat;
	/**
	 * Header reached by the up and down keys; updateScroll adds its flags so the view also covers
	 * that bubble's rows.
	 */
	private TimestampLabel selectedLine;
	/**
	 * First and last row indexes drawn in the latest updateAndDraw pass.
	 */
	private int firstVisible;
	private int lastVisible;
	
	
	public ChatWindow(String chatMessage, byte b) {
		// The byte argument is not used; the superclass always gets 3.
		super(chatMessage, (byte) 3);
	}
	
	public final void setBounds(int x, int y, int width, int height, int tailWidth, int offsetY) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.tailWidth = tailWidth;
		this.offsetY = offsetY;
		
		// The input field starts 60 px to the right, leaving a strip on the left for the label box
		// that updateAndDraw paints 60 - tailWidth wide.
		this.label = new InputField(x + 60, y + height - InputField.defaultHeight(), width - 60);
		label.setText(Strings.inputHint);
		label.setActive(true);
		
		updateBar(0, (byte) 0);
		
		// The indexes 0 to 3 given to the tab sprites are the same values that onPointerPress
		// switches on.
		tabAll = new TextSprite(Strings.tabAllText, 0, this);
		tabGuild = new TextSprite(Strings.tabGuildText, 1, this);
		tabParty = new TextSprite(Strings.tabPartyText, 2, this);
		this.tabChat = new TextSprite(Strings.tabChatText, 3, this);
		if (!GameCanvas.isTablet) {
			this.centerSlot = this.tabChat;
		}
	}
	
	public final void onPointerPress(int action, int id) {
		switch (action) {
			case 0:
				if (this.target != null) {
					ObjectList l = new ObjectList();
					l.add(this.tabGuild);
					l.add(this.tabParty);
					// Opens a popup titled with the target's name plus a suffix, offering the
					// guild and party tab sprites.
					GameCanvas.showPopup(new StringBuffer(String.valueOf(this.target.name)).append(Strings.popupSuffix).toString(), l, true);
				}
				break;
			case 1:
				GameCanvas.clearPopups();
				if (this.target != null) {
					// Actions 1 and 2 send the same fields and differ only in the packet code, 7
					// or 16. Nothing is sent when no target has been chosen.
					ServerPacketSender.getInstance().send((byte) 7, this.target.name, (short) this.target.messageId, (byte) 0);
				}
				break;
			case 2:
				GameCanvas.clearPopups();
				if (this.target != null) {
					ServerPacketSender.getInstance().send((byte) 16, this.target.name, (short) this.target.messageId, (byte) 0);
				}
				break;
			case 3:
				commitText();
		}
	}
	
	public final void tick() {
		trimItems();
		//--- select the last line that starts a bubble
		this.lastIndex = this.messages.size() - 1;
		for (int i = this.lastIndex; i >= 0; i--) {
			TimestampLabel fj2;
			if ((fj2 = (TimestampLabel) this.messages.get(i)).flags > 0) {
				this.lastIndex = i;
				break;
			}
		}
		
		updateScroll();
		refreshItems();
	}
	
	public final void updateAndDraw(Canvas2 g) {
		if (this.label != null) this.label.paint(g);
		ItemBar.drawSlotBox(g, this.x, this.y + this.height - InputField.defaultHeight(), 60 - this.tailWidth, InputField.defaultHeight() + 1, (byte) 0, 1);
		
		if (GameCanvas.isTablet) {
			g.drawImage(ItemBar.sprite28, this.x + 30 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 2 + 7, 3);
			if (MenuPanel.overlayE.value <= 0) {
				FontLoader.labelFont.drawString(g, Strings.inputLabel, this.x + 30 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 15 + 2, 2);
			} else {
				MenuPanel.overlayE.draw(g, FontLoader.labelFont, this.x + 18 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 15 + 2, 0);
			}
		} else {
			if (MenuPanel.overlayE.value <= 0) {
				g.drawImage(ItemBar.sprite28, this.x + 10 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 2 + 10, 3);
				FontLoader.labelFont.drawString(g, Strings.inputLabel, this.x + 37 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 17 - 12, 2);
			} else {
				g.drawImage(ItemBar.sprite28, this.x + 16 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 2 + 10, 3);
				MenuPanel.overlayE.draw(g, FontLoader.labelFont, this.x + 39 - this.tailWidth / 2, this.y + this.height - InputField.defaultHeight() + 17 - 11, 0);
			}
		}
		// The clip leaves out the input field's height, or adds tailWidth when there is no field,
		// so bubbles never paint over the input row.
		g.setClip(this.x - this.tailWidth, this.y - 2, this.width + (this.tailWidth << 1), this.height - (this.label != null? this.label.height : - this.tailWidth) + 2);
		// Rows are drawn at their list position, y + i * lineHeight. Shifting by the scroll offset
		// brings the visible part into the clip.
		g.translate(0, -Cursor.offset);
		
		// Starts four rows above the top visible row, clamped at 0. With an offset of 200 and a
		// lineHeight of 20, this gives 10 - 4 = 6.
		this.firstVisible = Cursor.offset / GameCanvas.lineHeight - 4;
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}
		// offsetY serves as the number of extra rows drawn past firstVisible; the bounds check
		// below skips indexes past the list's end.
		this.lastVisible = this.firstVisible + this.offsetY;
		for (int i = this.firstVisible; i <= this.lastVisible; i++) {
			if (i < this.messages.size() && i >= 0) {
				TimestampLabel fj;
				if ((fj = (TimestampLabel) this.messages.get(i)).flags > 0) {						//--- first line of a bubble: draw the bubble and its text
					// Bubble height is flags rows minus 2 px, so it spans the header, its
					// continuation rows and the timestamp row. The selected header's bubble gets
					// the last argument set.
					drawBubble(g, fj.group, fj.rank, this.tailWidth, GameCanvas.lineHeight * fj.flags - 2, this.y + i * GameCanvas.lineHeight, i == this.lastIndex);
					if (fj.group == 2) {
						ItemBar.pickOutlineFont(fj.kind).drawString(g, fj.name, this.x + this.tailWidth + 2, this.y + i * GameCanvas.lineHeight, 0);
					} else {
						ItemBar.drawOutlinedText(g, fj.name, this.x + this.tailWidth + 2, this.y + i * GameCanvas.lineHeight + 1, 0, fj.kind, 7);
					}
					// Draws the tab-all label boxed on the bubble's last row, (flags - 1) rows
					// below the header.
					if (fj.level >= 0 && ItemInfo.isCompatible()) {
						ItemBar.drawSlotBox(g, this.x + this.tailWidth + 2, this.y + i * GameCanvas.lineHeight + (fj.flags - 1) * GameCanvas.lineHeight - 2, 30, GameCanvas.lineHeight - 5, (byte) 3, 1);
						FontLoader.labelFont.drawString(g, Strings.tabAllText, this.x + this.tailWidth + 2 + 15, this.y + i * GameCanvas.lineHeight + (fj.flags - 1) * GameCanvas.lineHeight - 2, 2);
					}
				} else if (fj.timestamp > -1L) {
					// Rows that are not headers and carry a timestamp show their age text
					// right-aligned at the box edge.
					FontLoader.timeFont.drawString(g, fj.ageText, this.x - this.tailWidth + this.width, this.y + i * GameCanvas.lineHeight - 2, 1);
				} else {
					ItemBar.pickOutlineFont(fj.kind).drawString(g, fj.name, this.x + this.tailWidth + 2, this.y + i * GameCanvas.lineHeight, 0);
				}
				if (fj.subtitle.length() > 0) {															//---draws text subtitle to the right
					FontLoader.labelFont.drawString(g, fj.subtitle, this.x + this.width - this.tailWidth, this.y + i * GameCanvas.lineHeight + 1, 1);
				}
			}
		}
		super.updateAndDraw(g);
	}
	
	public final void reset() {
		Cursor.update();
		if (this.label != null) {
			this.label.update();
		}
		// Every 500 frames the age texts are refreshed. Old bubbles are trimmed only while the
		// view sits at the maximum scroll offset.
		if (GameCanvas.frameCount % 500 == 0) {
			refreshItems();
			if (Cursor.offset == Cursor.maxOffset) {
				trimItems();
			}
		}
	}
	
	private void refreshItems() {
		for (int i = 0; i < this.messages.size(); i++) {
			TimestampLabel fj;
			// Only rows with a positive timestamp get their age text rebuilt.
			if ((fj = (TimestampLabel) this.messages.get(i)).timestamp > 0L) {
				fj.updateAgeText();
			}
		}
	}
	
	//---------Up/down keys jump through the chat bubbles
	public final void useQuickSlot() {
		int index = this.lastIndex;
		TimestampLabel fj = null;
		// The key state is cleared so one press moves the selection one step. The index stays
		// within 0 to size - 1.
		if (GameCanvas.keys[2]) {
			GameCanvas.clearKeyState(2);
			if (index > 0) {
				index--;
			}
		} else if (GameCanvas.keys[8]) {
			GameCanvas.clearKeyState(8);
			if (index < this.messages.size() - 1) {
				index++;
			}
		}
		if (index != this.lastIndex) {
			if (index < this.lastIndex) {
				// Moving up searches back for the previous header. Moving down searches forward
				// from the next row. For example, with a header at 10 whose flags is 4, moving
				// down starts at 11 and stops at the header on row 14.
				for (int i = index; i >= 0; i--) {
					if ((fj = (TimestampLabel) this.messages.get(i)).flags > 0) {
						this.lastIndex = i;
						break;
					}
				}
			} else {
				for (int i = index; i < this.messages.size(); i++) {
					if ((fj = (TimestampLabel) this.messages.get(i)).flags > 0) {
						this.lastIndex = i;
						break;
					}
				}
			}
			this.selectedLine = fj;
			// leftSlot is cleared here and set again below only when a level-1 target is found.
			this.leftSlot = null;
			if (ItemInfo.isCompatible()) {
				ChatWindow ui2 = this;
				if (this.lastIndex >= 0 && ui2.lastIndex < ui2.messages.size()) {
					// The walk goes back from the selected header and stops at the first header
					// with a negative level. The first level-1 header reached becomes the
					// target.
					for (int i = ui2.lastIndex; i >= 0; i--) {
						TimestampLabel fj2;
						if ((fj2 = (TimestampLabel) ui2.messages.get(i)).flags > 0) {
							if (fj2.level < 0) {
								break;
							}
							if (fj2.level == 1) {
								ui2.target = new Mail(fj2.slot);
								ui2.target.name = fj2.detail;
								ui2.target.messageId = fj2.count;
								ui2.leftSlot = ui2.tabAll;
								break;
							}
						}
					}
				}
			}
			updateScroll();
		}
		super.useQuickSlot();
	}
	
	private void updateScroll() {
		int i = this.lastIndex;
		if (this.selectedLine != null) {
			i += this.selectedLine.flags;
		}
		// The row after the selected bubble is scrolled to, less a quarter of the box height. With
		// lastIndex 14, flags 4, a lineHeight of 20 and a height of 160: 18 * 20 - 40 = 320.
		int y = i * GameCanvas.lineHeight - this.height / 4;
		Cursor.scrollTo(y);
	}
	
	
	//////////////////////////////
	//
	//--- HANDLE CLICKS
	//
	/////////////////////////////
	public final void handleSlotTouch() {
		Cursor.handleInput();
		if (this.label != null) {
			this.label.handleInput();
		}
		if (GameCanvas.pointerPressed && this.messages.size() > 0 && GameCanvas.isPointInRect(this.x, this.y, this.width, this.height)) {
			// Consuming the press keeps the same tap from being handled again this frame.
			GameCanvas.pointerPressed = false;
			int index;
			// Turns the tap into a row index. With pointerY 150, y 100, an offset of 40 and a
			// lineHeight of 20: 90 / 20 = 4.
			if ((index = (GameCanvas.pointerY - this.y + Cursor.offset) / GameCanvas.lineHeight) >= 0) {
				if (index < this.messages.size()) {
					this.lastIndex = index;
	
					ChatWindow ui2 = this;
					if (this.lastIndex >= 0 && ui2.lastIndex < ui2.messages.size()) {
						// Walks back to the header that owns the tapped row and selects it. A
						// level-1 header also becomes the target, but only during cutscene steps 0
						// to 2, and then fires the tab-all sprite.
						for (int i = ui2.lastIndex; i >= 0; i--) {
							TimestampLabel fj2;
							if ((fj2 = (TimestampLabel) ui2.messages.get(i)).flags > 0) {
								ui2.lastIndex = i;
								if (fj2.level >= 0) {
									if (fj2.level == 1) {
										if (ItemInfo.isCompatible() && (Player.cutsceneStep == 0 || Player.cutsceneStep == 1 || Player.cutsceneStep == 2)) {
											ui2.target = new Mail(fj2.slot);
											ui2.target.name = fj2.detail;
											ui2.target.messageId = fj2.count;
											ui2.tabAll.fire();
										}
									}
								}
								break;
							}
						}
					}
				}
			}
		}
	}
	
	
	//////////////////////////////
	//
	//--- NEW MESSAGE received, add it up
	//
	/////////////////////////////
	public final void handleEvent(short id, String message, String name, String subtitle, byte type, byte rank, short slot, long timestamp) {
		String[] lines;
		if (message.length() > 0) {
			if (type != 2) {
				message = new StringBuffer(String.valueOf(name)).append("\n").append(message).toString();	//---name on its own line
			} else {
				message = new StringBuffer(String.valueOf(name)).append(" ").append(message).toString();	//---name and text on one line
			}
			// Wraps to the screen width less 12 px. createLines may return null, and then no rows
			// are added.
			lines = FontLoader.chatFont.wrap(message, GameCanvas.screen.width - 12);		//--- wrap to the screen width
			TimestampLabel[] lines2;
			if ((lines2 = MessageBubble.createLines(lines, (byte) 0)) != null) {
				for (int i = 0; i < lines2.length; i++) {
					if (i == 0) {
						if (type != 2) {
							// Subtitle and rank are set only for messages whose name is on its own
							// line: type 1 gets rank 1 and type 0 gets rank 2.
							lines2[0].subtitle = subtitle;
							if (type == 1) {
								lines2[0].rank = 1;
							} else if (type == 0) {
								lines2[0].rank = 2;
							}
						}
						// The + 1 counts the trailing timestamp row added after the loop, so the
						// header spans every row of this message.
						lines2[0].flags = (byte) (lines2.length + 1);
						lines2[0].group = type;
						// The header's level holds the rank argument, which decides later whether
						// this message can become the target (level 1).
						lines2[0].level = rank;
						lines2[0].detail = name;
						lines2[0].slot = slot;
						// The first wrapped row holds the sender's name when it fits on one line.
						// When that name is the player's own, it is shown as the self name in font
						// kind 4, while detail keeps the real name.
						if (lines2[0].name.compareTo(BattleScene.player.name) == 0) {
							lines2[0].name = Strings.selfName;
							lines2[0].kind = 4;
						}
					}
					
					lines2[i].count = id;					//--- each line is tagged with the message id
					this.messages.add(lines2[i]);				//--- add data to Chat Box
				}
				
				//--Trailing line that carries the timestamp
				TimestampLabel fj2 = new TimestampLabel("", (byte) 0);
				fj2.timestamp = timestamp;
				fj2.updateAgeText();
				fj2.count = id;
				this.messages.add(fj2);
			}
			
			//Update height
			updateHeight();
			// The bar is updated with the wrapped line count only once the rows are taller than
			// the visible area.
			if (this.contentHeight > 0) {
				updateBar(lines.length, (byte) 1);
			}
		}
	}
	
	
	//////////////////////////////
	//
	//--- REMOVE the first run of lines tagged with the given id
	//
	/////////////////////////////
	public final void removeMessages(short id) {
		boolean found = false;
		TimestampLabel fj;
		for (int i = 0; i < this.messages.size(); i++) {
			if ((fj = (TimestampLabel) this.messages.get(i)).count == id) {
				// Stepping i back makes up for the shift left after the removal. The loop stops at
				// the first row that doesn't match after a match, so only the first run with this
				// id is removed.
				this.messages.remove(i);
				i--;
				found = true;
			} else if (found) {
				break;
			}
		}
		int n2 = this.height;
		if (this.label != null) {
			n2 -= this.label.height;
		}
		// Rows taller than the area above the input field. For example, 30 rows at 20 px with a
		// height of 200 and a field of 40 give 600 - 160 = 440.
		this.contentHeight = this.messages.size() * GameCanvas.lineHeight - n2;		//new height
		// The scroll range is changed only when the content overflows and the range differs.
		// Otherwise maxOffset keeps its old value.
		if (this.contentHeight > 0 && this.contentHeight != Cursor.maxOffset) {
			Cursor.maxOffset = this.contentHeight;									//new range
		}
	}
	
	
	//--- keeps the newest 30 bubbles and drops everything older
	private void trimItems() {
		int n = 0;
		for (int i = this.messages.size() - 1; i >= 0; i--) {
			TimestampLabel fj;
			// The limit is checked before counting, so the 31st header from the end is still kept,
			// and every older row is removed, as is any null entry.
			if ((fj = (TimestampLabel) this.messages.get(i)) != null && n <= 30) {
				if (fj.flags > 0) {
					n++;
				}
			} else {
				this.messages.remove(i);
			}
		}
		// Height, bar and scroll are recomputed only when more than 30 headers were counted.
		if (n > 30) {
			updateHeight();
			if (this.contentHeight > 0) {
				updateBar(0, (byte) 0);
			}
			updateScroll();
		}
	}
	
}
