package game;

import com.dorverio.onepiece2.GameImage;

/**
 * Loads the interface images that the panels, the HUD and the screens draw from fixed fields, all
 * from the jar under /interface/. load runs once from GameState.startGame; reload runs again when
 * the low-graphics setting or the map's scene mode changes, and when the result panel finds its
 * images missing.
 */
public final class Refresher {

    /**
     * Must run before any panel paints, since the panels draw straight from these fields.
     */
    public static void load() {
        PanelSkin.logo = loadImage("logo");
        Toast.icons[0] = loadImage("toastcorners");
        Toast.icons[1] = loadImage("toasttail");
        PanelSkin.arrowIcon = loadImage("arrowicon");
        PanelSkin.arrows = loadImage("arrows");
        PanelSkin.badgeImage = loadImage("badge");
        PanelSkin.barSheet = loadImage("barsheet");
        PanelSkin.blinkImage = loadImage("blink");
        PanelSkin.bottomBarImage = loadImage("bottombar");
        PanelSkin.buttonSheet = loadImage("buttonsheet");
        PanelSkin.cellImage = loadImage("cell");
        PanelSkin.chatIcon = loadImage("chaticon");
        PanelSkin.checkBox = loadImage("checkbox");
        PanelSkin.comboDone = loadImage("combodone");
        PanelSkin.comboNext = loadImage("combonext");
        PanelSkin.comboSlot = loadImage("comboslot");
        PanelSkin.cooldownImage = loadImage("cooldown");
        PanelSkin.cursorImage = loadImage("cursor");
        PanelSkin.emptySlot = loadImage("emptyslot");
        PanelSkin.frameImage = loadImage("frame");
        PanelSkin.part22 = loadImage("part22");
        PanelSkin.part40 = loadImage("part40");
        PanelSkin.highlight = loadImage("highlight");
        PanelSkin.highlightFrame = loadImage("highlightframe");
        PanelSkin.highlightImage = loadImage("highlightimage");
        PanelSkin.highlightColor = loadImage("highlightcolor");
        PanelSkin.idleFrame = loadImage("idleframe");
        PanelSkin.loadingImage = loadImage("loading");
        PanelSkin.markIcon = loadImage("markicon");
        PanelSkin.menuButtonImage = loadImage("menubutton");
        PanelSkin.panelImage = loadImage("panelimage");
        PanelSkin.rowBackground = loadImage("rowbackground");
        PanelSkin.rowIcon = loadImage("rowicon");
        PanelSkin.selectMarker = loadImage("selectmarker");
        PanelSkin.selectorImage = loadImage("selector");
        PanelSkin.selectorSprite = loadImage("selectorsprite");
        PanelSkin.shadowImage = loadImage("shadow");
        PanelSkin.slotFrame = loadImage("slotframe");
        PanelSkin.slotFrames = loadImage("slotframes");
        PanelSkin.slotImage = loadImage("slotimage");
        PanelSkin.slotMark = loadImage("slotmark");
        PanelSkin.sprite01 = loadImage("sprite01");
        PanelSkin.stackIcon = loadImage("stackicon");
        PanelSkin.starImage = loadImage("star");
        PanelSkin.statusIcon = loadImage("statusicon");
        PanelSkin.tabImages = loadImage("tabimages");
        // File names need not match field names: NoticePanel.highlightImage is the newmark image,
        // the badge paintRow draws on rows marked visible.
        NoticePanel.highlightImage = loadImage("newmark");
        HudPanel.panelBack = loadImage("panelback");
        HudPanel.panelIcon = loadImage("panelicon");
        HudPanel.panelFrame = loadImage("panelframe");
        HudPanel.panelFrameAlt = loadImage("panelframe2");
        HudPanel.barImage = loadImage("bar");
        ItemEntry.bagSprite = loadImage("bagsprite");
        Character.shadow = loadImage("charshadow");
        Hero.standFrames = loadImage("herostand");
        Hero.walkFrames2 = loadImage("herowalk");
        Hero.hitFrames = loadImage("herohit");
        Hero.attackFrames = loadImage("heroattack");
        PanelSkin.checkMark = new TiledImage(loadImage("checkmark"), 12, 12);
        PanelSkin.animSprite = new TiledImage(loadImage("animsprite"), 16, 16);
        PanelSkin.animatedIcons = new TiledImage(loadImage("animicons"), 16, 16);
        PanelSkin.arrowSprite = new TiledImage(loadImage("arrowsprite"), 10, 10);
        PanelSkin.cornerSprite = new TiledImage(loadImage("corner"), 6, 6);
        PanelSkin.markerSprite = new TiledImage(loadImage("marker6"), 6, 6);
        PanelSkin.badgeSprite = new TiledImage(loadImage("badges"), 16, 16);
        PanelSkin.badgeSprites = new TiledImage(loadImage("badges2"), 16, 16);
        PanelSkin.barTiles = new TiledImage(loadImage("bartiles"), 10, 12);
        PanelSkin.comboFlash = new TiledImage(loadImage("comboflash"), 17, 17);
        PanelSkin.cooldownLarge = new TiledImage(loadImage("cooldownlarge"), 32, 32);
        PanelSkin.cooldownSmall = new TiledImage(loadImage("cooldownsmall"), 24, 24);
        PanelSkin.corners = new TiledImage(loadImage("corners"), 5, 5);
        PanelSkin.currencyIcons = new TiledImage(loadImage("currency"), 12, 12);
        PanelSkin.cursorArrow = new TiledImage(loadImage("cursorarrow"), 16, 16);
        PanelSkin.emoteIcons = new TiledImage(loadImage("emote"), 16, 16);
        PanelSkin.eventEffects = new TiledImage(loadImage("eventeffects"), 16, 16);
        PanelSkin.fallbackSprite = new TiledImage(loadImage("fallback"), 16, 16);
        PanelSkin.flashSprite = new TiledImage(loadImage("flash"), 32, 32);
        PanelSkin.frameIcon = new TiledImage(loadImage("frameicon"), 16, 16);
        PanelSkin.frameSet01 = new TiledImage(loadImage("frameset01"), 16, 16);
        PanelSkin.frameSet16 = new TiledImage(loadImage("frameset16"), 8, 8);
        PanelSkin.frameSprite = new TiledImage(loadImage("framesprite"), 24, 24);
        PanelSkin.goldIcon = new TiledImage(loadImage("gold"), 12, 12);
        PanelSkin.hudIcons = new TiledImage(loadImage("hudicons"), 12, 12);
        PanelSkin.iconSheet = new TiledImage(loadImage("iconsheet"), 12, 12);
        PanelSkin.iconSprite = new TiledImage(loadImage("iconsprite"), 16, 16);
        PanelSkin.itemIcons = new TiledImage(loadImage("itemicons"), 20, 20);
        PanelSkin.loadingAnim = new TiledImage(loadImage("loadinganim"), 16, 16);
        PanelSkin.lockIcon = new TiledImage(loadImage("lock"), 12, 12);
        PanelSkin.numberSprites = new TiledImage(loadImage("numbers"), 12, 12);
        PanelSkin.pvpIcon = new TiledImage(loadImage("pvpicon"), 32, 32);
        PanelSkin.questIcons = new TiledImage(loadImage("quest"), 16, 16);
        PanelSkin.rankIcons = new TiledImage(loadImage("rank"), 16, 16);
        PanelSkin.rowIcons = new TiledImage(loadImage("rowicons"), 16, 16);
        PanelSkin.selectedSprite = new TiledImage(loadImage("selected"), 24, 24);
        PanelSkin.statIcons = new TiledImage(loadImage("staticons"), 12, 12);
        PanelSkin.statusIcons = new TiledImage(loadImage("statusicons"), 12, 12);
        PanelSkin.statusSprite = new TiledImage(loadImage("statussprite"), 16, 16);
        PanelSkin.tabIcons = new TiledImage(loadImage("tabicons"), 16, 16);
        PanelSkin.targetMarker = new TiledImage(loadImage("target"), 16, 16);
        PanelSkin.carrySprite = new TiledImage(loadImage("carry"), 16, 20);
        PanelSkin.toggle = new TiledImage(loadImage("toggle"), 40, 20);
        PanelSkin.sliderStyle = new TiledImage(loadImage("slider"), 16, 16);
        PanelSkin.hitLeft = new TiledImage(loadImage("hitleft"), 20, 20);
        PanelSkin.fontBold = new TiledImage(loadImage("fontbold"), 16, 16);
        MenuPanel.leftBar = new TiledImage(loadImage("close"), 26, 26);
        MenuPanel.rightBar = new TiledImage(loadImage("close2"), 28, 28);
        // drawSlot and paintRow draw notice.tier frames from this sheet. reload does not set it,
        // so after NoticePanel.clears only another load brings it back, and the same holds for
        // highlightImage.
        NoticePanel.iconRenderer = new TiledImage(loadImage("tier"), 16, 16);
        MessageDialog.cursorSprite = new TiledImage(loadImage("next"), 12, 12);
        Hero.bodySheet = new TiledImage(loadImage("herobody"), 24, 24);
        Hero.altBodySheet = new TiledImage(loadImage("herobody2"), 24, 24);
        Hero.effectSheet = new TiledImage(loadImage("heroeffect"), 24, 24);
        Hero.ballSheet = new TiledImage(loadImage("heroball"), 8, 8);
        Hero.gearSheet = new TiledImage(loadImage("herogear"), 24, 24);
        // This loads menutile0 and menutile1; the team call below loads team0 to team4.
        MenuPanel.tiles = loadImages("menutile", 2);
        PanelSkin.images = loadImages("team", 5);
        // Called last so the art that depends on the low-graphics setting is loaded by the same
        // code on start and on every change.
        reload();
    }

    /**
     * Low graphics leaves the framed panel and scroll art out; PanelSkin then draws flat frames in
     * their place.
     */
    public static void reload() {
        // The four arrays are cleared or loaded together here, so they are null or present as a
        // set.
        if (GameState.lowGraphic) {
            PanelSkin.panelParts = PanelSkin.windowParts = PanelSkin.scrollParts = PanelSkin.scrollPartsH = null;
        } else {
            // Counts must match the files: panel0 to panel25, window0 to window17, scroll0 to
            // scroll7 and scrollh0 to scrollh7.
            PanelSkin.panelParts = loadImages("panel", 26);
            PanelSkin.windowParts = loadImages("window", 18);
            PanelSkin.scrollParts = loadImages("scroll", 8);
            PanelSkin.scrollPartsH = loadImages("scrollh", 8);
        }
        // Loaded on every reload whatever the setting, so these three are replaced with fresh
        // images each time. arrowImage is the muiten image that NoticePanel.paintRow draws on
        // touch builds.
        PanelSkin.markerImage = loadImage("markerimage");
        PanelSkin.noticeImage = loadImage("notice");
        PanelSkin.arrowImage = loadImage("muiten");
    }

    private static GameImage loadImage(String name) {
        // Names are given without extension, e.g. loadImage("tier") reads /interface/tier.png from
        // the jar.
        return GameImage.loadFromResource("/interface/" + name + ".png");
    }

    // Loads name0.png to name<count - 1>.png.
    private static GameImage[] loadImages(String name, int count) {
        // A count of 0 gives an empty array and loads nothing.
        GameImage[] images = new GameImage[count];
        for (int i = 0; i < count; ++i) {
            images[i] = loadImage(name + i);
        }
        return images;
    }
}
