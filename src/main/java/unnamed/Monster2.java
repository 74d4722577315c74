/*
 * A follower actor that binds to the actor returned by Actor.findByKind for its objType, held in
 * hit, snaps onto it and then keeps picking spots near it to walk to. onNet sets up drawing state
 * and picks one of three frame-table sets from hitCount. tick retries the lookup while nothing is
 * bound, moves the follower, and calls chooseDestination when it is idle or close to its target.
 * The static tables are built on class load and dropped by clears, so initTables must run again
 * before onNet uses sets 0 or 2.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;

public final class Monster2 extends Monster
{

    static
    {
        Static.regClass(64);
        initTables();
    }

    /**
     * Rows are indexed by state and columns by animTick, and each value is a frame row in the
     * sprite sheet: row 0 shows frame 0 for nine ticks, then frame 1 for five.
     */
    public static int frameTable[][];
    private static int altFrameTable[][], frameSpeeds[];

    public static void initTables()
    {
        // 涙撅旒 冒抛倔
        frameTable=new int[5][];
        frameTable[0]=new int[]{0,0,0,0,0,0,0,0,0,1,1,1,1,1};
        frameTable[1]=new int[]{3,3,3,4,4,4,5,5,5,6,6,6};
        frameTable[2]=new int[]{7,7,7,7,7,8,8,8};
        frameTable[3]=new int[]{2,2,2,2,2,2,2,2,2,2};
        frameTable[4]=new int[]{2,2,2,2,2,2,2,2,2,2};
        // 嫁 涙
        altFrameTable=new int[5][];
        altFrameTable[0]=new int[]{0,0,0,0,0,0,0,0,0,1,1,1,1,1};
        altFrameTable[1]=new int[]{1,1,1,2,2,2,1,1,1,3,3,3};
        altFrameTable[2]=new int[]{1,1,4,4,4,4,4,4};
        altFrameTable[3]=new int[]{1,1,1,1,1,1,1,1};
        altFrameTable[4]=new int[]{1,1,1,1,1,1,1,1};
        // 畴傍 冒抛各
        frameSpeeds=new int[14];
        // Fourteen slots, matching row 0 of frameTable: all zero except slots 9 to 13, which hold
        // 2, so the idle flash shows frame 2 where the normal row shows frame 1.
        frameSpeeds[9]=frameSpeeds[10]=
                frameSpeeds[11]=frameSpeeds[12]=
                frameSpeeds[13]=2;
    }

    public Monster2(short objType,short kind,short type,byte hitCount)
    {
        // The argument order is shuffled: the kind parameter becomes objType, objType becomes
        // typeId through onNet, and type becomes spriteId.
        this.objType=kind;
        onNet(objType,type,hitCount);
    }

    public final void onNet(short type,short spriteId,byte hitCount)
    {
        this.typeId=type;
        this.hitCount=hitCount;
        this.spriteId=spriteId;
        // -1 means unknown, so render measures the frame size from the image on its first draw.
        offsetY=-1;
        hitRadiusX=-1;
        color=5;
        hit=Actor.findByKind(objType,(byte)0);
        if(hit!=null) attachToTarget();
        animTick=0;
        state=0;
        kind=10;
        setSpeed(5,5);
        // targetIndex is how many frame rows the sheet is split into; a hitCount other than 0, 1
        // or 2 leaves animFrames, mirrorList and targetIndex as they were.
        switch(this.hitCount)
        {
            case 0: // 君诀 咆磐
            {
                animFrames=frameTable;
                mirrorList=frameSpeeds;
                targetIndex=9;
            }
            break;

            case 1:
            {
                animFrames=Creature.framesType15;
                mirrorList=Creature.framesType15[0];
                targetIndex=9;
            }
            break;

            case 2:
            {
                animFrames=altFrameTable;
                mirrorList=altFrameTable[0];
                targetIndex=5;
            }
            break;
        }
    }

    // -------------------------- 楷巩

    public final void render(Graphics2 g)
    {
        PositionRef Iconref=Assets2.lookup(spriteId,Assets2.table,(short)1000);
        // 弊覆磊
        if(TileMap.mode!=4)
            g.drawImage(GameHud.hudImage13,posX,posY-3,3);
        // Without a bound actor only the shadow is drawn; in mode 4 the follower also hides while
        // that actor is in state 4.
        if(hit==null) return;
        if(TileMap.mode==4 &&
                hit.state==4) return;
        // 磊技罚
        int sta=this.state;
        if(sta>animFrames.length-1) sta=0;
        if(animTick>animFrames[sta].length-1) animTick=0;
        // 利侩
        if(Iconref.item!=null)
        {
            if(hitRadiusX<0)
            {
                // Frame height is the cell height split into targetIndex rows: a 90-pixel cell
                // with targetIndex 9 gives 10, and frame 3 is then read from y=30.
                offsetY=SpriteImage.getCellHeight(Iconref.item.image)/targetIndex;
                hitRadiusX=SpriteImage.getCellWidth(Iconref.item.image);
            }
            int fid=animFrames[sta][animTick];

            // 公利 惑怕 何咯矫
            if(immuneShow && this.state==0)
                fid=mirrorList[animTick];

            // 脚沥 惑怕: 捞悼吝
            if(this.state!=4)
                g.drawImageRegion(Iconref.item,0,
                        fid*offsetY,hitRadiusX,offsetY,
                        moveState==2?2:0,
                        posX,posY-jumpHeight-hit.verticalSpeed/10,
                        33);
        }

        // 捞抚
        if(TileMap.mode!=4)
            GameHud.drawShadowTextSmall(g,hit.name,posX,
                    posY-1-offsetY-10,
                    2,color);
    }

    // -------------------------- 肺流 贸府

    public final void tick()
    {
        // Until an actor is found, the follower only retries the lookup, on frames whose counter
        // is a multiple of 100.
        if(hit==null)
        {
            // 寇埃汲摹 抗寇冉荐甫 焊辰促(函版啊瓷)
            if(PirateWarCanvas.frameCounter%100==0)
            {
                hit=Actor.findByKind(objType,(byte)0);
                // 楷巩吝俊父 何咯矫康
                if(hit!=null) attachToTarget();
            }
            return;
        }
        // 磊技罚捞 0 老锭 公利 矫埃
        if(animTick==0 && state==0)
            if(MathUtil.nextIntBelow(6)==0) immuneShow=true;
            else immuneShow=false;
        // 困摹 技泼
        posX+=velocityX;
        posY+=velocityY;
        // 公厩捞悼 贸府(瘤痹流 俺涅)
        updateMotion();
        // 目磐捞悼 贸府(襄与)
        updateSteering();
        // 公厩捞悼 且 困摹扁 绝栏搁
        if(serverHit==null) updateMovement();
        // 家 棺扼促 绊扒拳
        if(this.state==0)
        {
            // 扁虐瘤 家痢潘厘阑 捞悼
            chooseDestination();
        }
        else
        if(this.state==1) // 捞悼吝老锭
        {
            // 咯伎技沥
            int dist=Actor.distanceBetween(posX,posY,targetX,targetY);
            // 捞悼棺丰
            if(dist<=24)
            {
                // 扁虐瘤 家痢潘厘阑 捞悼
                chooseDestination();
            }
        }
        // 何咯惑怕啊 酒匆锭 公利档 秦力
        if(this.state!=0 && immuneShow)
            immuneShow=false;
    }


    // -------------------------- 家痢潘厘 版氰摹

    private void chooseDestination()
    {
        // 林盔吝捞搁 访掺绢 厚焊扁
        if(hit.castTimer!=0) return;

        // In mode 4 the follower does not walk. It is placed 30 pixels right of the companion when
        // that companion's moveState is 0 and 30 pixels left otherwise, one pixel lower, with
        // jumpHeight 5 and its target equal to its position. A walking state drops back to 0.
        if(TileMap.mode==4)
        {
            // 夯绢 诀怕
            if(hit.companion!=null)
            {
                if(hit.companion.moveState==0)
                    posX=hit.companion.posX+30;
                else posX=hit.companion.posX-30;
                posY=hit.companion.posY+1;
                jumpHeight=5;
                // 技泼 版氰摹
                targetX=posX;
                targetY=posY;
                moveState=hit.companion.moveState;
            }
            // 捞悼吝捞搁 鞠咯
            if(this.state==1) this.state=0;
            return;
        }

        // 各
        boolean bWrite=false;
        // 拌魂瞌樊
        int dist=Actor.distanceBetween(posX,posY,hit.posX,hit.posY);
        // Distance sets the speed and triggers a new target: over 250 gives speed 14, over 150
        // speed 8, over 100 speed 5. Closer than that, the follower moves only on a roll under 2,
        // or under 25 when it is over 48 away. At 120 pixels it always moves; at 40 only on a roll
        // under 2.
        int rate=MathUtil.nextIntBelow(100);
        // 措惑苞狼 芭府俊 蝶扼
        if(dist>250)
        {
            setSpeed(14,14);
            bWrite=true;
        }
        if(!bWrite && dist>150)
        {
            setSpeed(8,8);
            bWrite=true;
        }
        if(!bWrite && dist>100)
        {
            setSpeed(5,5);
            bWrite=true;
        }
        // 犬伏 府浆
        if(!bWrite && rate<2)
        {
            setSpeed(5,5);
            bWrite=true;
        }
        if(!bWrite && dist>48 && rate<25)
        {
            setSpeed(5,5);
            bWrite=true;
        }
        int tries=0;
        // 措惑蜡历
        if(bWrite)
        {
            int nX,nY,colValue;
            // pick a walkable spot next to the target, at most 10 tries
            do
            {
                tries++;
                nX=hit.posX+MathUtil.randomInRange(12,48);
                nY=hit.posY+MathUtil.randomInRange(12,24);
                // While walking, y is pinned 12 pixels above the target for tries 1 to 4 and 12
                // pixels below from try 5 on.
                if(state==1)
                {
                    if(tries<5) nY=hit.posY-12;
                    else nY=hit.posY+12;
                }
            }
            // The loop stops on a tile kind of 0 or 2, or after the tenth try; in that case the
            // last candidate is used whatever its kind.
            while((colValue=PirateWarCanvas.mapPanel.kindAtPixel(nX,nY))!=0 &&
                    colValue!=2 && tries<10);
            // 谅钎
            targetX=nX;
            targetY=nY;
        }
    }

    // -------------------------- 措惑楷巩

    private void attachToTarget()
    {
        // Snaps both position and target onto the bound actor and flags it aiControlled; color 0
        // marks the follower of the hero.
        posX=hit.posX;
        posY=hit.posY;
        targetX=hit.posX;
        targetY=hit.posY;
        hit.aiControlled=true;
        if(hit==BattleScreen.hero) color=0;
    }

    public final void onDespawn()
    {
        // States 2 and 4 are left alone, so repeated calls do not restart the animation.
        if(this.state!=2 && this.state!=4)
        {
            this.state=2;
            animTick=0;
        }
    }

    public static void clears()
    {
        frameTable=null;
        altFrameTable=null;
        frameSpeeds=null;
    }
}
