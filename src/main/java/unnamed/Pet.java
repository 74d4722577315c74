/*
 * A map actor moved by its own tick and by moves queued in hitArray, which run one at a time
 * through serverHit. While inactive it periodically sends its typeId through GamePacketSender.
 * When Actor.isVisibleTo fails and neither its target nor its start point is on screen, it snaps
 * back to its start. render picks a tint from the chat and saved lists, then draws a body, a fall
 * or event effect, sprite-sheet frames or its companion in its place. onSignal chooses the frame
 * tables, while onSpawn, onEffect and onPostUpdate pass taps and effects on to the hero or to
 * menus.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.SpriteImage;

public final class Pet extends Chaser
{
    public Pet(short aId_,byte type,String name,int posX,int posY)
    {
        // 沥焊汲沥 棺 檬扁拳
        new ObjectList();
        // Mode 4 gives a slower walk and a wider 100-pixel box; with offsetY 52 both sizes are
        // positive, so render keeps them until onSignal zeroes hitRadiusX.
        offsetY=52;
        if(TileMap.mode==4)
        {
            setSpeed(4,3);
            hitRadiusX=100;
        }
        else
        {
            setSpeed(7,7);
            hitRadiusX=26;
        }
        // 沥焊
        this.kind=type;
        this.name=name;
        this.typeId=aId_;
        // 困摹
        this.posX=posX; this.posY=posY;
        this.targetX=posX; this.targetY=posY;
        // The start point is the home that tick snaps the actor back to once it is off screen.
        this.startX=posX; this.startY=posY;
        this.attackCount=0;
        // 脚痹 目辰
        animTick=MathUtil.nextIntBelow(
                stillFrames.length);
        state=0;
        color=5;
        // 檬扁拳
        initState();
    }

    public final void onSignal(byte frameIndex)
    {
        // Zero forces render to remeasure the frame size from the new sheet; targetIndex is the
        // sheet's row count, and any value without its own case falls back to framesType3 with 5
        // rows.
        hitRadiusX=0;
        switch(frameIndex)
        {
            case 0:
            targetIndex=5; animFrames=Creature.framesType0; break;

            case 1:
            targetIndex=7; animFrames=Creature.framesType2; break;

            case 2:
            targetIndex=8; animFrames=Creature.framesType2b; break;

            case 4:
            targetIndex=7; animFrames=Creature.framesType4; break;

            case 13:
            targetIndex=9; animFrames=Monster2.frameTable; break;

            default:
            targetIndex=5; animFrames=Creature.framesType3; break;
        }
    }

    // ----------------------------- 楷巩

    public final void render(Graphics2 g)
    {
        if(!isActive) return;
        byte tempColor=this.color;
        // 盔牢 惑旗捞搁 喊炼官胶
        if(Player.chatList.size()>0) for(int i=0; i<
                Player.chatList.size(); i++)
        {
            if(((Message)Player.chatList.
                    get(i)).name.compareTo(this.name)==0)
            {
                tempColor=4;
                break;
            }
        }
        // The saved-id check runs after the chat check, so tint 6 wins over tint 4 when both
        // match.
        if(Player.savedIds.length>0)
            for(int ss=0; ss<Player.savedIds.length; ss++)
                if(typeId==Player.savedIds[ss])
                    tempColor=6;
        if(isAttackable())
        {
            // 秦钦惑怕
            if(this.state==4)
            {
                // Without an event the body is drawn at the fall point, raised by spin, over a
                // phantom image. With an event, sprite19 advances one frame every 5 ticks
                // (animTick 12 gives frame 2 when frameCount exceeds 2), and its drawn height
                // changes by verticalSpeed/10.
                if(!hasEvent)
                {
                    g.drawImage(Actor.phantomImage,fallX+1,fallY,3);
                    drawBodyAt(g,fallX,fallY-spin);
                }
                else
                {
                    // 弊覆磊
                    if(TileMap.mode!=4) drawShadow(g,posX);
                    g.drawImageRegion(GameHud.sprite19.
                            image,0,(animTick/5%GameHud.sprite19.
                            frameCount)*GameHud.sprite19.frameHeight,
                            GameHud.sprite19.frameWidth,GameHud.sprite19.frameHeight-2+verticalSpeed/10,
                            0,posX-4,posY-jumpHeight,
                            36);
                }
            }
            else
            // 老馆巴
            drawBody(g);
        }
        else if(this.state!=4)
        {
            if(animFrames!=null)
            {
                PositionRef iconRef=Assets2.lookup(spriteId,Assets2.table,(short)1000);
                int frameRow=this.state;
                // While walking in mode 4, or while casting with a companion, the idle row 0 is
                // used instead.
                if((TileMap.mode==4 || castTimer!=0) && companion!=null && this.state==1)
                    frameRow=0;
                if(frameRow>animFrames.length-1) frameRow=0;
                if(animTick>animFrames[frameRow].length-1) animTick=0;
                // 弊覆磊
                if(spriteId!=999)
                    g.drawImage(GameHud.hudImage13,posX,posY-3,3);
                if(iconRef.item!=null)
                {
                    if(hitRadiusX<=0 || offsetY<=0)
                    {
                        offsetY=SpriteImage.getCellHeight(iconRef.item.image)/targetIndex;
                        hitRadiusX=SpriteImage.getCellWidth(iconRef.item.image);
                    }
                    int drawY=posY-jumpHeight;
                    // The pet's own frame is drawn unless it is in mode 4 or casting, has a
                    // companion, and that companion shares its typeId; in that case the
                    // companion's layers are drawn instead, in the order back, body, head, front.
                    if(TileMap.mode!=4 && castTimer==0 || companion==null || companion.typeId!=typeId)
                        g.drawImageRegion(iconRef.item,0,
                                animFrames[frameRow][animTick]*offsetY,
                                hitRadiusX,offsetY,flipMode,posX,drawY,33);
                    else
                    {
                        // the companion is drawn in place of the pet
                        companion.drawLayerBack(g);
                        companion.drawLayerBody(g);
                        companion.drawLayerHead(g);
                        companion.drawLayerFront(g);
                    }
                }
            }
        }
        // 沥焊 弊覆
        drawInfo(g,tempColor,0);
    }

    // ----------------------------- 肺流

    public final void tick()
    {
        // 秦钦惑怕
        if(this.state==4)
        {
            // 捞楷巩
            if(isAttackable()) updateAnimation();
        }
        else // 老馆
        {
            // 惑痹吝
            if(castTimer!=0)
            {
                // 胶懦贸府
                onUpdateExtra();
                // 扁加吝老锭
                if(state!=5) updateSteering();
            }
            // 捞悼 己拜父怎猫
            updateWander();
            // 铰焊鸥老烙 盔贰档 奔
            if(TileMap.mode==3)
            {
                // 墨炮富己 窃钦
                moveHorizontal();
            }
            // 辆幅 历厘
            Actor self=this;
            // The check runs every 20 frames, and the integer division means the gap since
            // spawnTime must reach 11000 before the quotient exceeds 10; spawnTime is then reset,
            // so sends stay spaced out.
            if(!self.isActive &&
                    PirateWarCanvas.frameCounter%20==0 &&
                    (PirateWarCanvas.frameTime-self.spawnTime)/1000L>10L)
            {
                self.spawnTime=PirateWarCanvas.frameTime;
                GamePacketSender.getInstance().sendTargetId(self.typeId);
            }
            // 楷巩
            if(isAttackable()) updateAnimation();
            else
            {
                // 公厩捞悼 贸府(措磊)
                updateMotion();
                // 舅捞档 贸府
                updateFacing();
                // 鉴氰 乞 肛爱贸府
                if(this.state!=2) updateRecoil();
            }
            // 辑惯 贸府
            if(serverHit==null &&
                    hitArray.size()>0)
            {
                // A queued move is taken only when none is active; the current walk is stopped and
                // the head is removed from the queue.
                serverHit=(UnitMover)hitArray.get(0);
                // 绞摹扁
                stopWalk();
                hitArray.removeAt(0);
            }
            if(serverHit!=null) // 辑惯捞 乐栏搁
            {
                // Finished moves are dropped. An active move begins only once the actor is within
                // walkSpeed of its target on both axes, for example 5 pixels off each way with
                // walkSpeed 7.
                if(serverHit.done) // 力芭
                    serverHit=null;
                else // 角青
                {
                    // 狼档捞悼捞搁 窍瘤骂
                    if(MathUtil.abs(
                            posX-targetX)<walkSpeed &&
                            MathUtil.abs(posY-targetY)<walkSpeed) serverHit.begin();
                }
            }
            // 冉设贸府(棺拜凯捞加)
            if(!Actor.isVisibleTo(this) &&
                    !Actor.isOnScreen(targetX,targetY,hitRadiusX,offsetY) &&
                    !Actor.isOnScreen(startX,startY,hitRadiusX,offsetY))
            {
                // Snapping home also zeroes velocity and returns before super.tick, so no further
                // movement or base update runs this frame.
                targetX=startX;
                targetY=startY;
                posX=targetX;
                posY=targetY;
                // 模备积技泼 檬扁拳
                velocityX=0;
                velocityY=0;
                if(this.state!=4) this.state=0;
                return;
            }
            // Target updates and obstacle handling are skipped while casting or in state 2;
            // dodgeStep gets the tile kind at the next position.
            if(castTimer==0 && this.state!=2)
            {
                // 格钎胶家痢
                updateTarget();
                // 厘沸 获肺绊蘑扁
                dodgeStep(PirateWarCanvas.mapPanel.kindAtPixel(
                        posX+velocityX,posY+velocityY));
            }
        }
        // 汲摹惑
        super.tick();
    }

    // ----------------------------- 瘤沥酶聪 顶靛匙

    public final void onPostUpdate()
    {
        // 胶懦
        if(kind==2) openContextMenu();
        // 呈剧..老馆
        else if(stance==0) openFriendMenu();
        // 傍拜窍扁
        else if(stance==1) setNameText(Strings.actionFirst,true);
        // 概微窍扁
        else if(stance==2) setNameText(Strings.actionSecond,true);
    }

    // ----------------------------- 殿厘吝
    public final void onSpawn()
    {
        // 傍拜啊瓷等 措惑牢瘤 犬牢茄促
        if(BattleScreen.hero.canAttack(this))
        {
            // 老馆酒捞袍阑 掘绢柯促
            PirateWarCanvas.
                    touchTapped=false;
            // touchTapped is cleared on both paths; items are collected only when the hero can
            // attack this actor.
            BattleScreen.hero.collectItems();
        }
        else
        // 府胶飘 焊扁,酒捞袬 眉农
        PirateWarCanvas.touchTapped=false;
    }

    // ----------------------------- 傍拜吝...
    public final void onEffect(int e)
    {
        // 盔贰俊 狼茄 傍拜贸府
        if(BattleScreen.hero.canAttack(this) &&
                !PirateWarCanvas.mapPanel.isValidTile())
        {
            // 傍拜芭府 眉农( 傍拜荐瘤 眉农 扼档惯傈磐绰 困俊办 啊瓷汲 肯登啊)
            BattleScreen.hero.getPartSpriteForMode(e);
        }
        else
        // 促弗敲饭捞档
        if(e==2)
        {
            // 肯笼盔股 螟
            onPostUpdate();
        }
    }
}
