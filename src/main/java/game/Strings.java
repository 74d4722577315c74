package game;

/**
 * The game's text table: every label, message and list of names the screens show. loadDefaults()
 * fills the texts that GameState sets itself when serverMode is 1; cinitclone() fills the rest,
 * which no server mode changes.
 */
public final class Strings {
    /**
     * Every field starts null. Only cinitclone, loadDefaults or GameState gives it text, and
     * clears returns it to null. A field added here needs a line in clears and in one of those
     * setups.
     */
    public static String account, password, delete, chat, close, login, back, retry, exit,
            connectionFail, next, level, revive, backToVillage, reviveByPrompt,
            reviveVillagePrompt, receiveXp, create, select, download, menu, inventory, use,
            wearFlag, pk, information, removeFlag, turnOffPk, shortKey, keys, addPoint,
            information2, price, enterPoints, addPoint2, potentialPoints, skill, confirmPoint,
            skillMaxed, buy, buyCount, pleaseWait, sell, throwAway, sellPrompt, throwPrompt, quest,
            questMain, questSub, equipment, receive, returnQuest, talk, collect, kill, cancel,
            show, groupInfo, questItem, group, inviteGroup, accept, inviteParty, leave, kickGroup,
            addFriend, menu2, talk2, crew, captain, messages, announcement, thisTab, change,
            equipmentNotFound, register, nameRequired, characterNameRequired, done, setting,
            priority, damage, mpCost, targetCount, multiTargetRange, coolDown, skill2, autoHeal,
            autoAttack, on, off, friendRequest, friendsEmpty, friendsList, blackList, update,
            nextPage, prevPage, deleteFriend, events, makeFriendInvite, inviteToGroup, view,
            keysTouch, touchScreen, get, put, checkingData, notEnoughEnergy, inventoryFull,
            autoCollect, processing, done2, receiveColon, returnQuestColon, acceptChallenge,
            challenge, challengeInvite, function, learn, stick, in, connectError, downloadFail,
            area, beri, ruby, emailOrPhone, password2, characterName, receiveColon2, repeat,
            newQuest, newQuestText, quest2, teleport, sellPrefix, white, noWhite, whiteGreen,
            noWhiteGreen, sellMany, items, logoutTraining, logoutPrompt, deleteAccountPrompt, day,
            hour, minute, deletedAfter, lockedAfter, deleteCharacter, passiveSkill, downloading,
            loadingData, logOut, supporterText, position, free, screen, startGame, selectSupporter,
            potential, outOfPotential, loggingIn, worldChannel, content, upgrade, material, get2,
            put2, enhance, splitItem, destroy, combineMaterials, combine, enterCombineCount,
            switchVirtual, switchTouch, pkOff, pkOn, trade, lock, enterMoney, confirm,
            enterTradeMoney, tradeInvite, tradeInviteText, enterTradeCount, transporterText,
            transport, exchange, personal, xpLabel, pickFriend, guideText, all, chest, autoPut,
            autoPutPrompt, statusLocked, amount, onlyOcean, fullHp, fullMp, lowSetting, wakeUpText,
            activeSkill, seaSkill, buffSkill, newGame, login2, registerOk, guide, skip, pirate,
            goodLuck, learnFromGap, owned, cancel2, equipped, newSkill, items2, potentialAddPrompt,
            extend, takeAllMaterial, takeOutPrompt, inputAmount, putInPrompt, search, ready,
            cancel3, welcomePvp, findingOpponent, readyCountdown, giveUpFinding, pvpPoints,
            winLose, waitOpponent, readyRemaining, joiningMatch, upgradeItemPrompt, buyPrompt,
            fight, support, buffNotLearned, teamPoints, levelUp, support2, mainPage, forum,
            changePassword, forgotPassword, joinPartyText, joinGroup, adminTest, enhance2,
            punchSocket, itemNotFound, enhancePrompt, enhanceItem, itemSocketing, separateStone,
            takeStone, combineStone, openNext, combine2, continueText, topUp, processingWait,
            exitToLogin, locked, inputAmount2, keepCombining, sound, themeSong, effect, remove,
            list, autoReviveUsed, autoReviveOn, autoReviveItem, redLineFail, redLinePassed,
            activeDevil, passiveDevil, buffDevil, start, selectFlag, clearRam, ramErased,
            cannotConnect, crew2, brother, minutesAgo, hoursText, captain2, officer, navigator,
            pirate2, sendGift, quest3, level2, kick, sendGift2, promote, leave2, doYouWantTo,
            leaveCrewPrompt, index, enterAnnouncement, crewAnnouncement, decline, crewRequestText,
            donate, selectFlagPrompt, crewFlagText, inviteToCrew, sendCrewRequest, clanInvitation,
            inviteCrewText, ok, transform, rate, moveEnhancePrompt, setupAutoAttack, crewSuffix,
            upgrade2, daysAgo, weekAgo, friend, crewInventory, reset, resetTimes, notification,
            haha, under18, receiveGift, receivedGift, lastRecord, turnOnLight, notForSale,
            showName, noData, pageText, waitingRoom, showHat, fashionWeapon, page, get3,
            stopSelling, weaponHat, clothes, jewelry, upgradeDevil, upgradeSkill, shop, currently,
            dungeon, max, maxLevel, devilLevel, decorate, exchangeGift, checkServer, healthText,
            quest4, accountName, accountPrefix, actionEnter, actionLabel, actionLeave,
            actionsLabel, actionsTitleSuffix, ad, adminLabel, alternative, altLabel, amountFormat,
            amountOne, amountTen, amountTwo, announceChannel, assignLabel, attack,
            attackButtonText, auto, autoMenuTitle, autoMode, autoModeTitle, backgroundLabel,
            baseTitle, battleBannerText, bindLabel, bonusFrom, bonusPrefix, bonusTo, boost,
            bothMessage, bountyFormat, browseLabel, bu, busyTimePrefix, cA, cancelTitle,
            cardActionText, categoryLabel0, categoryLabel2, categoryLabel3, categoryLabelDefault,
            channelTitle, chatHint, chatSent, cheat, choose, chooseAmountText, choosePromptSuffix,
            choosePromptText, clearText, confirmPrompt, confirmSuffix, confirmTradeFormat,
            connectingText, countLabel, deadMessage, defaultDescription, defaultHeader,
            defaultLabel, defaultMessage, defaultText, defend, defenseLabel, detailLabel,
            detailTitle, dialogText, dialogTitle, dismiss, durabilityLabel, durationLabel, dw,
            editText, emptyHint, emptyLabel, emptyListText, emptyMessage, emptyName, emptySlotText,
            emptyText, equip, equipLabel, equipNone, equipOffNotice, equipOnNotice, eventLabel,
            exitConfirm, expiryLabel, extraLabel, extraText, fB, fF, firstActionLabel,
            firstHealOptionText, firstLoginNotice, followNone, followPrefix, followTitle,
            footerLabel, footerText, fourthHealOptionText, fuseJoin, fusePrefix, fusionTitle, fz,
            gradeLabel, guard, guildChannel, heal, healButtonText, helpText, identityTitle, info,
            infoLabel, infoText, inputHint, invalidCountMessage, itemGainText, itemLabel,
            itemListLabel, itemListTitle, itemsLabel, itemsTitle, itemTooltip, joinedSpeech,
            kickPromptStart, labelDefault, labelExchange, labelFeed, labelNo, labelOption1,
            labelOption2, labelStash, labelSwap, labelUseItem, levelRangeLabel, listSuffix,
            localChannel, localPrefix, loginInfoTitle, mainTitle, manageHint, manageText, maxMark,
            maxSuffix, messageBody, messagePrompt, messageTitle, missionHeader, missionListHeader,
            modeLabel, monsterLabel, more, move, msgDisabled, msgEnabled, mutedTitle, name,
            nameHint, needFirst, needItem, needSecond, noAnnouncement, noBaseMessage,
            noDissolveMessage, noFuseMessage, noItemMessage, noneTitle, noTargetSelected,
            notAvailableText, noteHeader, notEquippedText, noticeBanned, noticeCancelled,
            noticeChannel, noticeEnded, noticeKicked, npcActionLabel, npcInfoTitle, npcNoteFormat,
            npcTitlePrefix, offerLabel, openLabel, ownedNo, ownedOk, pairTitle, partyOptions,
            percentPrefix, perUnitText, placeholderName, playNowLabel, promptPrefix, publicChannel,
            quantityPromptText, question, questionMark, quit, rangeButtonText, rankedItemTooltip,
            ranking, rankTitle, rarityLabel, reloadConfirm, reloadLabel, removeGoldLabel,
            removeOfferLabel, repair, replyLabel, requiredLevelText, requirementLabel, rest,
            restTimePrefix, resultPrefix, resultSuffix, retryPrompt, retryTitle, rewardListTitle,
            salvage, save, secondActionLabel, secondHealOptionText, secondTitle, selectedSpeech,
            selfLabel, sendLabel, server, serverNotice, serverPrefix, shopTabFirst, shopTabFourth,
            shopTabSecond, shopTabThird, skillNotHere, skillsTitle, slotsTitle, soundAlt,
            soundAltNotice, soundNotice, speechForType1, speechForType2, speed, stageEightLabel,
            stageEightTitle, stageFourLabel, stageFourTitle, stageOneLabel, stageOneTitle,
            stageSevenLabel, stageSevenTitle, stageThreeLabel, stageThreeTitle, stageTwoLabel,
            stageTwoTitle, statLabel, status, statusActive, statusInactive, statusText1,
            statusText3, statusTextDefault, strengthLabel, submitText, suffixGained, suffixLevel,
            suffixLost, suffixUsed, summonButtonText, systemChannel, teamChannel,
            thirdHealOptionText, timeoutMessage, tip, titleBuy, titleChoose, titleLabel,
            titleSelect, titleSell, titleSuffix, titleTrade, toggle, toggleText, tradeConfirmLabel,
            tradeTitlePrefix, typeLabel, typeLabel1, typeLabel2, typeLabel3, typeName1, typeName2,
            typeName3, typeName4, unequip, unequipLabel, unitSuffix, unknownLabel, unknownTitle,
            unusableMessage, upgradePrefix, useLabelOffered, waitCommand, waitText, websiteLabel,
            welcomeText, welcomeTitle, whisper, windowTitle;
    /**
     * The arrays come from two setups. loadDefaults or GameState fills tagNames to tradeStatus and
     * pickOptions, while cinitclone fills autoRowLabels, equipSlots, gradeNames, kindNames,
     * levelNames, rowLabels, serverNames, slotLabels, stateNames, tierDescriptions and typeNames.
     */
    public static String[] tagNames, keyLabels, statNames, classNames, statAbbr, skillTypes,
            targetTypes, itemTypes, statusNames, classDescs, materialTypes, crewLabels, menuLabels,
            tutorialHints, potionOptions, skillOptions, autoFightOptions, backgroundOptions,
            pinLabels, personalLabels, personalSamples, tradeStatus, autoRowLabels, equipSlots,
            gradeNames, kindNames, levelNames, rowLabels, serverNames, slotLabels, stateNames,
            tierDescriptions, typeNames;
    public static String[][] pickOptions;

    static {
        // cinitclone runs as soon as the class loads. loadDefaults does not, so its texts stay
        // null until it or GameState runs.
        Static.regClass(56);
        cinitclone();
    }

    public static void cinitclone() {
        accountName = "Account";
        accountPrefix = "My";
        actionEnter = "Fuse";
        actionLabel = "Choose";
        actionLeave = "Dissolve";
        actionsLabel = "All";
        actionsTitleSuffix = ": actions";
        ad = "No";
        adminLabel = "Admin";
        alternative = "Alternative";
        altLabel = "Enter amount";
        // Holds two %s slots. If they are filled in order with "Potion" and "3", it reads "Potion
        // x3".
        amountFormat = "%s x%s";
        amountOne = "x1";
        amountTen = "x10";
        amountTwo = "x2";
        announceChannel = "Announcement";
        assignLabel = "Assign";
        attack = "Attack";
        attackButtonText = "Attack";
        auto = "Auto";
        autoMenuTitle = "Auto";
        autoMode = "Auto mode";
        autoModeTitle = "Auto mode";
        // Three rows, in the same order as the three rows of pickOptions: items, potions, beri.
        // The two come from different setups, so keep their order in step by hand.
        autoRowLabels = new String[]{"Items", "Potions", "Beri"};
        backgroundLabel = "Background";
        baseTitle = "Back";
        battleBannerText = "Battle!";
        bindLabel = "Bound";
        bonusFrom = "from";
        bonusPrefix = "Bonus: ";
        bonusTo = "to";
        boost = "Boost";
        bothMessage = "Both players are ready.";
        bountyFormat = "Bounty";
        browseLabel = "Browse";
        bu = "Select";
        busyTimePrefix = "Busy: ";
        cA = "None";
        cancelTitle = "Do you want to cancel?";
        cardActionText = "Delete";
        categoryLabel0 = "Main";
        categoryLabel2 = "Side";
        categoryLabel3 = "Daily";
        categoryLabelDefault = "Other";
        channelTitle = "Channel";
        chatHint = "Enter message";
        chatSent = "Message sent.";
        cheat = "Cheat";
        choose = "Choose";
        chooseAmountText = "Choose amount";
        choosePromptSuffix = "?";
        // Joined with a name and choosePromptSuffix: "Do you want to remove " + "Ring" + "?" reads
        // "Do you want to remove Ring?". The trailing space is the gap before the name.
        choosePromptText = "Do you want to remove ";
        clearText = "Clear";
        confirmPrompt = "Do you want to use it?";
        confirmSuffix = "?";
        // Two %s slots, filled in order.
        confirmTradeFormat = "Do you want to trade %s %s?";
        connectingText = "Connecting...";
        countLabel = "Amount";
        deadMessage = "You are dead.";
        defaultDescription = "No description";
        defaultHeader = "List";
        defaultLabel = "Default";
        defaultMessage = "Message";
        defaultText = "";
        defend = "Defend";
        defenseLabel = "Defense";
        detailLabel = "Detail";
        detailTitle = "Character";
        dialogText = "Please enter";
        dialogTitle = "Amount";
        dismiss = "Dismiss";
        durabilityLabel = "Durability";
        durationLabel = "Duration";
        dw = "Yes";
        editText = "Edit";
        emptyHint = "Empty";
        emptyLabel = "Empty";
        emptyListText = "The list is empty";
        emptyMessage = "No items.";
        emptyName = "Empty";
        emptySlotText = "Empty slot";
        emptyText = "Empty";
        equip = "Equip";
        equipLabel = "Equip";
        equipNone = "None";
        equipOffNotice = "Equipment hidden";
        equipOnNotice = "Equipment shown";
        // Nine slots, indexed 0 (Hat) to 8 (Wings).
        equipSlots = new String[]{"Hat", "Weapon", "Clothes", "Gloves", "Shoes", "Ring", "Necklace", "Belt", "Wings"};
        eventLabel = "Event";
        exitConfirm = "Do you want to exit?";
        expiryLabel = "Expiry";
        extraLabel = "Extra";
        extraText = "More";
        fB = "Empty";
        fF = "Choose";
        firstActionLabel = "Crew";
        firstHealOptionText = "Socket";
        firstLoginNotice = "Welcome!";
        followNone = "None";
        followPrefix = "Follow ";
        followTitle = "Follow";
        footerLabel = "Options";
        footerText = "Fight automatically";
        fourthHealOptionText = "Appraise";
        fuseJoin = "items";
        fusePrefix = "Fuse ";
        fusionTitle = "Fusion";
        fz = "Equip";
        gradeLabel = "Grade";
        // Eight grades from index 0, White, to 7, Rainbow. White is 0 and Green is 1, the two
        // grades the sell-many texts name.
        gradeNames = new String[]{"White", "Green", "Blue", "Purple", "Orange", "Red", "Gold", "Rainbow"};
        guard = "Guard";
        guildChannel = "Crew";
        heal = "Heal";
        healButtonText = "Heal";
        helpText = "Help";
        identityTitle = "Identity";
        info = "Info";
        infoLabel = "Info";
        infoText = "Info";
        inputHint = "Enter text";
        invalidCountMessage = "Invalid amount.";
        itemGainText = "Item received";
        itemLabel = "Item";
        itemListLabel = "Items";
        itemListTitle = "Items";
        itemsLabel = "Skills: ";
        itemsTitle = "Items";
        itemTooltip = "No description";
        joinedSpeech = "In party";
        kickPromptStart = "Kick ";
        // The five classes at indices 0 to 4, so kindNames[i] equals classNames[i + 1]. classNames
        // keeps "All" at index 0.
        kindNames = new String[]{"Fighter", "Swordman", "Chef", "Navigator", "Gunner"};
        labelDefault = "Item";
        labelExchange = "Exchange";
        labelFeed = "Feed";
        labelNo = "No";
        labelOption1 = "Enable";
        labelOption2 = "Disable";
        labelStash = "Stash";
        labelSwap = "Swap";
        labelUseItem = "Use item";
        // Five entries, the odd numbers 1 to 9, as text.
        levelNames = new String[]{"1", "3", "5", "7", "9"};
        levelRangeLabel = "Level";
        listSuffix = "list";
        localChannel = "Local";
        localPrefix = "Local";
        loginInfoTitle = "Login information";
        mainTitle = "Main";
        manageHint = "Manage your characters";
        manageText = "Manage";
        maxMark = "Max";
        maxSuffix = " (Max)";
        messageBody = "Message";
        messagePrompt = "Enter message";
        messageTitle = "System";
        missionHeader = "Requirements:";
        missionListHeader = "Missions:";
        modeLabel = "Use: ";
        monsterLabel = "Monster";
        more = "More";
        move = "Move";
        msgDisabled = "Messages disabled";
        msgEnabled = "Messages enabled";
        mutedTitle = "Muted";
        name = "Name";
        nameHint = "Enter name";
        needFirst = "Need the first item";
        needItem = "Need an item";
        needSecond = "Need the second item";
        noAnnouncement = "No announcement";
        noBaseMessage = "No base item.";
        noDissolveMessage = "Nothing to dissolve.";
        noFuseMessage = "Nothing to fuse.";
        noItemMessage = "No item.";
        noneTitle = "None";
        noTargetSelected = "No target selected";
        notAvailableText = "Not available";
        noteHeader = "Note: ";
        notEquippedText = "Not equipped";
        noticeBanned = "You are banned";
        noticeCancelled = "Cancelled";
        noticeChannel = "Notice";
        noticeEnded = "Ended";
        noticeKicked = "You are kicked";
        npcActionLabel = "Details";
        npcInfoTitle = "Information";
        npcNoteFormat = "Note: %s";
        npcTitlePrefix = "NPC: ";
        offerLabel = "Offer";
        openLabel = "Open";
        ownedNo = "Not owned";
        ownedOk = "Owned";
        pairTitle = "Pair";
        partyOptions = "Auto attack";
        percentPrefix = "Rate: ";
        perUnitText = "item";
        placeholderName = "---";
        playNowLabel = "Play now";
        // Ends with a space so the name joined after it is set apart.
        promptPrefix = "Do you want to add points to ";
        publicChannel = "Public";
        quantityPromptText = "Enter amount";
        question = "Choose";
        questionMark = "members";
        quit = "Quit";
        rangeButtonText = "Range";
        rankedItemTooltip = "Item";
        ranking = "Ranking";
        rankTitle = "Ranking";
        rarityLabel = "Rarity";
        reloadConfirm = "Do you want to reload data?";
        reloadLabel = "Reload";
        removeGoldLabel = "Remove gold";
        removeOfferLabel = "Remove item";
        repair = "Repair";
        replyLabel = "Reply";
        requiredLevelText = "1Required level: "; // a quest line, led by who speaks
        requirementLabel = "Requirement";
        rest = "Rest";
        restTimePrefix = "Rest: ";
        resultPrefix = "Level";
        resultSuffix = " match";
        retryPrompt = "Opponent is ready.";
        retryTitle = "Retry";
        rewardListTitle = "Rewards";
        // Eight row labels, indexed 0 to 7.
        rowLabels = new String[]{"Name", "Level", "Class", "HP", "MP", "Xp", "Potential", "Skills"};
        salvage = "Salvage";
        save = "Save";
        secondActionLabel = "Party";
        secondHealOptionText = "Reforge";
        secondTitle = "Select";
        selectedSpeech = "Selected";
        selfLabel = "Me";
        sendLabel = "Send";
        server = "Server";
        // Zero length rather than null, so a loop over it runs no times until the array is
        // replaced.
        serverNames = new String[0];
        serverNotice = "Connecting to server. Please wait.";
        serverPrefix = "Server ";
        shopTabFirst = "Weapons";
        shopTabFourth = "Others";
        shopTabSecond = "Clothes";
        shopTabThird = "Jewelry";
        skillNotHere = "Cannot use this skill here";
        skillsTitle = "Skills";
        // The short forms of statNames, in the same order: index 0 is Str and Strength, index 4 is
        // Agi and Agility.
        slotLabels = new String[]{"Str", "Def", "Vit", "Int", "Agi"};
        slotsTitle = "Slots";
        soundAlt = "Sound off";
        soundAltNotice = "Sound is off";
        soundNotice = "Sound is on";
        speechForType1 = "Hello!";
        speechForType2 = "Goodbye!";
        speed = "Speed";
        stageEightLabel = "Stage 8";
        stageEightTitle = "Stage 8";
        stageFourLabel = "Stage 4";
        stageFourTitle = "Stage 4";
        stageOneLabel = "Stage 1";
        stageOneTitle = "Stage 1";
        stageSevenLabel = "Stage 7";
        stageSevenTitle = "Stage 7";
        stageThreeLabel = "Stage 3";
        stageThreeTitle = "Stage 3";
        stageTwoLabel = "Stage 2";
        stageTwoTitle = "Stage 2";
        // Index 0 is the first state and has no label; 1 is Locked and 2 is Equipped.
        stateNames = new String[]{"", "Locked", "Equipped"};
        statLabel = "Stats";
        status = "Status";
        statusActive = "Active";
        statusInactive = "Inactive";
        statusText1 = "Type 1";
        statusText3 = "Type 3";
        statusTextDefault = "Other";
        strengthLabel = "Strength";
        submitText = "Submit";
        suffixGained = "gained";
        suffixLevel = " level up";
        suffixLost = " lost";
        suffixUsed = "used";
        summonButtonText = "Summon";
        systemChannel = "System";
        teamChannel = "Team";
        thirdHealOptionText = "Sharpen";
        // Three tiers, indexed 0 to 2.
        tierDescriptions = new String[]{"Normal item", "Rare item", "Epic item"};
        timeoutMessage = "Connection timed out.";
        tip = "Tip";
        titleBuy = "Buy";
        titleChoose = "Choose";
        titleLabel = "Options";
        titleSelect = "Select";
        titleSell = "Sell";
        titleSuffix = " window";
        titleTrade = "Trade";
        toggle = "Toggle";
        toggleText = "Setting changed";
        tradeConfirmLabel = "Trade";
        tradeTitlePrefix = "Trade ";
        typeLabel = "Type";
        typeLabel1 = "Party";
        typeLabel2 = "Whisper";
        typeLabel3 = "Other";
        typeName1 = "Attack";
        typeName2 = "Support";
        typeName3 = "Aura";
        typeName4 = "Sea attack";
        // Three entries, as in itemTypes, but with Material where itemTypes has Gold at index 2.
        typeNames = new String[]{"Equipment", "Potion", "Material"};
        unequip = "Unequip";
        unequipLabel = "Unequip";
        unitSuffix = "pts";
        unknownLabel = "Unknown";
        unknownTitle = "Unknown";
        unusableMessage = "Cannot use this now.";
        upgradePrefix = "Upgrade ";
        useLabelOffered = "Offered";
        waitCommand = "Wait";
        waitText = "Request sent.";
        websiteLabel = "Website";
        welcomeText = "Welcome to The Pirate War.";
        welcomeTitle = "Welcome";
        whisper = "Whisper";
        windowTitle = "Window";
    }

    public static void clears() {
        // In a chained assignment every name takes the value of the last one, so the whole chain
        // gets null. A field left out of the chain keeps its text after clears.
        account = password = delete = chat = close = login = back = retry = exit = connectionFail =
                next = level = revive = backToVillage = reviveByPrompt = reviveVillagePrompt =
                receiveXp = create = select = download = menu = inventory = use = wearFlag = pk =
                information = removeFlag = turnOffPk = shortKey = keys = addPoint = information2 =
                price = enterPoints = addPoint2 = potentialPoints = skill = confirmPoint =
                skillMaxed = buy = buyCount = pleaseWait = sell = throwAway = sellPrompt =
                throwPrompt = quest = questMain = questSub = equipment = receive = returnQuest =
                talk = collect = kill = cancel = show = groupInfo = questItem = group =
                inviteGroup = accept = inviteParty = leave = kickGroup = addFriend = menu2 =
                talk2 = crew = captain = messages = announcement = thisTab = change =
                equipmentNotFound = register = nameRequired = characterNameRequired = done =
                setting = priority = damage = mpCost = targetCount = multiTargetRange = coolDown =
                skill2 = autoHeal = autoAttack = on = off = friendRequest = friendsEmpty =
                friendsList = blackList = update = nextPage = prevPage = deleteFriend = events =
                makeFriendInvite = inviteToGroup = view = keysTouch = touchScreen = get = put =
                checkingData = notEnoughEnergy = inventoryFull = autoCollect = processing = done2 =
                receiveColon = returnQuestColon = acceptChallenge = challenge = challengeInvite =
                function = learn = stick = in = connectError = downloadFail = area = beri = ruby =
                emailOrPhone = password2 = characterName = receiveColon2 = repeat = newQuest =
                newQuestText = quest2 = teleport = sellPrefix = white = noWhite = whiteGreen =
                noWhiteGreen = sellMany = items = logoutTraining = logoutPrompt =
                deleteAccountPrompt = day = hour = minute = deletedAfter = lockedAfter =
                deleteCharacter = passiveSkill = downloading = loadingData = logOut =
                supporterText = position = free = screen = startGame = selectSupporter =
                potential = outOfPotential = loggingIn = worldChannel = content = upgrade =
                material = get2 = put2 = enhance = splitItem = destroy = combineMaterials =
                combine = enterCombineCount = switchVirtual = switchTouch = pkOff = pkOn = trade =
                lock = enterMoney = confirm = enterTradeMoney = tradeInvite = tradeInviteText =
                enterTradeCount = transporterText = transport = exchange = personal = xpLabel =
                pickFriend = guideText = all = chest = autoPut = autoPutPrompt = statusLocked =
                amount = onlyOcean = fullHp = fullMp = lowSetting = wakeUpText = activeSkill =
                seaSkill = buffSkill = newGame = login2 = registerOk = guide = skip = pirate =
                goodLuck = learnFromGap = owned = cancel2 = equipped = newSkill = items2 =
                potentialAddPrompt = extend = takeAllMaterial = takeOutPrompt = inputAmount =
                putInPrompt = search = ready = cancel3 = welcomePvp = findingOpponent =
                readyCountdown = giveUpFinding = pvpPoints = winLose = waitOpponent =
                readyRemaining = joiningMatch = upgradeItemPrompt = buyPrompt = fight = support =
                buffNotLearned = teamPoints = levelUp = support2 = mainPage = forum =
                changePassword = forgotPassword = joinPartyText = joinGroup = adminTest =
                enhance2 = punchSocket = itemNotFound = enhancePrompt = enhanceItem =
                itemSocketing = separateStone = takeStone = combineStone = openNext = combine2 =
                continueText = topUp = processingWait = exitToLogin = locked = inputAmount2 =
                keepCombining = sound = themeSong = effect = remove = list = autoReviveUsed =
                autoReviveOn = autoReviveItem = redLineFail = redLinePassed = activeDevil =
                passiveDevil = buffDevil = start = selectFlag = clearRam = ramErased =
                cannotConnect = crew2 = brother = minutesAgo = hoursText = captain2 = officer =
                navigator = pirate2 = sendGift = quest3 = level2 = kick = sendGift2 = promote =
                leave2 = doYouWantTo = leaveCrewPrompt = index = enterAnnouncement =
                crewAnnouncement = decline = crewRequestText = donate = selectFlagPrompt =
                crewFlagText = inviteToCrew = sendCrewRequest = clanInvitation = inviteCrewText =
                ok = transform = rate = moveEnhancePrompt = setupAutoAttack = crewSuffix =
                upgrade2 = daysAgo = weekAgo = friend = crewInventory = reset = resetTimes =
                notification = haha = under18 = receiveGift = receivedGift = lastRecord =
                turnOnLight = notForSale = showName = noData = pageText = waitingRoom = showHat =
                fashionWeapon = page = get3 = stopSelling = weaponHat = clothes = jewelry =
                upgradeDevil = upgradeSkill = shop = currently = dungeon = max = maxLevel =
                devilLevel = decorate = exchangeGift = checkServer = healthText = quest4 =
                accountName = accountPrefix = actionEnter = actionLabel = actionLeave =
                actionsLabel = actionsTitleSuffix = ad = adminLabel = alternative = altLabel =
                amountFormat = amountOne = amountTen = amountTwo = announceChannel = assignLabel =
                attack = attackButtonText = auto = autoMenuTitle = autoMode = autoModeTitle =
                backgroundLabel = baseTitle = battleBannerText = bindLabel = bonusFrom =
                bonusPrefix = bonusTo = boost = bothMessage = bountyFormat = browseLabel = bu =
                busyTimePrefix = cA = cancelTitle = cardActionText = categoryLabel0 =
                categoryLabel2 = categoryLabel3 = categoryLabelDefault = channelTitle = chatHint =
                chatSent = cheat = choose = chooseAmountText = choosePromptSuffix =
                choosePromptText = clearText = confirmPrompt = confirmSuffix = confirmTradeFormat =
                connectingText = countLabel = deadMessage = defaultDescription = defaultHeader =
                defaultLabel = defaultMessage = defaultText = defend = defenseLabel = detailLabel =
                detailTitle = dialogText = dialogTitle = dismiss = durabilityLabel =
                durationLabel = dw = editText = emptyHint = emptyLabel = emptyListText =
                emptyMessage = emptyName = emptySlotText = emptyText = equip = equipLabel =
                equipNone = equipOffNotice = equipOnNotice = eventLabel = exitConfirm =
                expiryLabel = extraLabel = extraText = fB = fF = firstActionLabel =
                firstHealOptionText = firstLoginNotice = followNone = followPrefix = followTitle =
                footerLabel = footerText = fourthHealOptionText = fuseJoin = fusePrefix =
                fusionTitle = fz = gradeLabel = guard = guildChannel = heal = healButtonText =
                helpText = identityTitle = info = infoLabel = infoText = inputHint =
                invalidCountMessage = itemGainText = itemLabel = itemListLabel = itemListTitle =
                itemsLabel = itemsTitle = itemTooltip = joinedSpeech = kickPromptStart =
                labelDefault = labelExchange = labelFeed = labelNo = labelOption1 = labelOption2 =
                labelStash = labelSwap = labelUseItem = levelRangeLabel = listSuffix =
                localChannel = localPrefix = loginInfoTitle = mainTitle = manageHint = manageText =
                maxMark = maxSuffix = messageBody = messagePrompt = messageTitle = missionHeader =
                missionListHeader = modeLabel = monsterLabel = more = move = msgDisabled =
                msgEnabled = mutedTitle = name = nameHint = needFirst = needItem = needSecond =
                noAnnouncement = noBaseMessage = noDissolveMessage = noFuseMessage =
                noItemMessage = noneTitle = noTargetSelected = notAvailableText = noteHeader =
                notEquippedText = noticeBanned = noticeCancelled = noticeChannel = noticeEnded =
                noticeKicked = npcActionLabel = npcInfoTitle = npcNoteFormat = npcTitlePrefix =
                offerLabel = openLabel = ownedNo = ownedOk = pairTitle = partyOptions =
                percentPrefix = perUnitText = placeholderName = playNowLabel = promptPrefix =
                publicChannel = quantityPromptText = question = questionMark = quit =
                rangeButtonText = rankedItemTooltip = ranking = rankTitle = rarityLabel =
                reloadConfirm = reloadLabel = removeGoldLabel = removeOfferLabel = repair =
                replyLabel = requiredLevelText = requirementLabel = rest = restTimePrefix =
                resultPrefix = resultSuffix = retryPrompt = retryTitle = rewardListTitle =
                salvage = save = secondActionLabel = secondHealOptionText = secondTitle =
                selectedSpeech = selfLabel = sendLabel = server = serverNotice = serverPrefix =
                shopTabFirst = shopTabFourth = shopTabSecond = shopTabThird = skillNotHere =
                skillsTitle = slotsTitle = soundAlt = soundAltNotice = soundNotice =
                speechForType1 = speechForType2 = speed = stageEightLabel = stageEightTitle =
                stageFourLabel = stageFourTitle = stageOneLabel = stageOneTitle = stageSevenLabel =
                stageSevenTitle = stageThreeLabel = stageThreeTitle = stageTwoLabel =
                stageTwoTitle = statLabel = status = statusActive = statusInactive = statusText1 =
                statusText3 = statusTextDefault = strengthLabel = submitText = suffixGained =
                suffixLevel = suffixLost = suffixUsed = summonButtonText = systemChannel =
                teamChannel = thirdHealOptionText = timeoutMessage = tip = titleBuy = titleChoose =
                titleLabel = titleSelect = titleSell = titleSuffix = titleTrade = toggle =
                toggleText = tradeConfirmLabel = tradeTitlePrefix = typeLabel = typeLabel1 =
                typeLabel2 = typeLabel3 = typeName1 = typeName2 = typeName3 = typeName4 = unequip =
                unequipLabel = unitSuffix = unknownLabel = unknownTitle = unusableMessage =
                upgradePrefix = useLabelOffered = waitCommand = waitText = websiteLabel =
                welcomeText = welcomeTitle = whisper = windowTitle = null;
        // The String[] fields go in their own chain, and pickOptions gets its own line, since a
        // chain needs one type throughout.
        tagNames = keyLabels = statNames = classNames = statAbbr = skillTypes = targetTypes =
                itemTypes = statusNames = classDescs = materialTypes = crewLabels = menuLabels =
                tutorialHints = potionOptions = skillOptions = autoFightOptions =
                backgroundOptions = pinLabels = personalLabels = personalSamples = tradeStatus =
                autoRowLabels = equipSlots = gradeNames = kindNames = levelNames = rowLabels =
                serverNames = slotLabels = stateNames = tierDescriptions = typeNames = null;
        pickOptions = null;
    }

    /**
     * The texts for every server mode but 1, which sets the same fields in GameState's constructor.
     */
    public static void loadDefaults() {
        // There is no guard against running twice. A second call only assigns the same literals
        // again.
        account = "Account";
        password = "Password";
        delete = "Delete";
        chat = "Chat";
        close = "Close";
        login = "Login";
        back = "Back";
        retry = "Retry";
        exit = "Exit";
        connectionFail = "Connection fail. Please try again.";
        next = "Next";
        level = "Lv";
        revive = "Revive";
        backToVillage = "Back to Village";
        reviveByPrompt = "Do you want to revive by?";
        reviveVillagePrompt = "Do you want to go back to the village to revive?";
        receiveXp = "Receive XP";
        create = "Create";
        select = "Select";
        download = "Download";
        menu = "Menu";
        inventory = "Inventory";
        use = "Use";
        wearFlag = "Wear flag";
        pk = "PK";
        information = "Information";
        removeFlag = "Remove flag";
        turnOffPk = "Turn off PK Mode";
        shortKey = "Short key";
        // keys, on, off, position and downloading end with a space, so text joined after them
        // needs no gap of its own. For example, "On " + "Auto" reads "On Auto".
        keys = "Keys ";
        addPoint = "Add Point";
        information2 = "Information";
        price = "Price:";
        enterPoints = "Enter how many points you want to add.";
        addPoint2 = "Add Point";
        potentialPoints = "Potential Points";
        skill = "Skill";
        confirmPoint = "Do you want to add 1 point here.";
        skillMaxed = "This skill reached max level";
        buy = "Buy";
        buyCount = "How many items you want to buy?";
        pleaseWait = "Please wait.";
        sell = "Sell";
        throwAway = "Throw away";
        // Four %s slots, filled in order. The \n puts the price on a second line.
        sellPrompt = "Do you want to sell %s %s with Price:\n %s %s?";
        throwPrompt = "Do you want to throw %s %s away?";
        quest = "Quest";
        questMain = " (main)";
        questSub = " (sub)";
        equipment = "Equipment";
        receive = "Receive";
        returnQuest = "Return";
        talk = "Talk";
        collect = "Collect";
        kill = "Kill";
        cancel = "Cancel";
        show = "Show";
        groupInfo = "Group Information";
        questItem = "Quest Item";
        group = "Group";
        // Starts with a space because a name goes in front. joinPartyText, crewRequestText,
        // inviteCrewText and levelUp follow the same rule.
        inviteGroup = " invite you to group?";
        accept = "Accept";
        inviteParty = "Invite Party";
        leave = "Leave";
        kickGroup = "Kick from group";
        addFriend = "Add friend";
        menu2 = "Menu";
        talk2 = "Talk";
        crew = "Crew";
        captain = "Captain";
        messages = "Messages";
        announcement = "Announcement";
        thisTab = "this tab";
        change = "Change";
        equipmentNotFound = "Equipment not found";
        register = "Register";
        nameRequired = "Name and password is required";
        characterNameRequired = "Character name is required";
        done = "Done";
        setting = "Setting";
        priority = "Priority";
        damage = "Damage";
        mpCost = "MP Cost";
        targetCount = "Number of targets";
        multiTargetRange = "Multi Target Range";
        coolDown = "Cool down";
        skill2 = "Skill";
        autoHeal = "Auto Heal";
        autoAttack = "Auto attack";
        on = "On ";
        off = "Off ";
        friendRequest = "want to make friend with you";
        friendsEmpty = "Friends list is empty";
        friendsList = "Friends list";
        blackList = "Black List";
        update = "Update";
        nextPage = "Next page";
        prevPage = "Previous page";
        deleteFriend = "Delete friend";
        events = "Events";
        makeFriendInvite = "Make friend invitation";
        inviteToGroup = "Invite to Group";
        view = "View";
        keysTouch = "Keys Touch";
        touchScreen = "Touch screen";
        get = "Get";
        put = "Put";
        checkingData = "Checking Game Data. Please wait.";
        notEnoughEnergy = "Not enough energy";
        inventoryFull = "Inventory full";
        autoCollect = "auto collect items";
        processing = "Processing";
        done2 = "Done";
        receiveColon = "Receive:";
        returnQuestColon = "Return quest: ";
        acceptChallenge = "Accept challenge request";
        challenge = "Challenge";
        // Two %s slots, filled in order.
        challengeInvite = "%s want to invite you to a fighting match 1vs1. Bet money %s.";
        function = "Function";
        learn = "Learn";
        stick = "stick";
        in = "in";
        connectError = "Can not connect to the server. Please check your GPRS/3G/Wifi connection and start the game again";
        downloadFail = "Downloading data fail. Please try again";
        area = "Area";
        beri = "Beri";
        ruby = "Ruby";
        emailOrPhone = "Email or phone number";
        password2 = "Password";
        characterName = "Character Name";
        receiveColon2 = "Receive:";
        repeat = " (repeat)";
        newQuest = "New Quest";
        // One %s slot.
        newQuestText = "Let's come and see %s for a new quest.";
        quest2 = "Quest";
        teleport = "Teleport";
        sellPrefix = "Do you want to sell ";
        white = "White";
        noWhite = "You don't have any white item in your inventory";
        whiteGreen = "White and Green";
        noWhiteGreen = "You don't have any white and green items in your inventory";
        sellMany = "Sell many";
        items = "items";
        logoutTraining = "Do you want to log out? Your character will be in traning mode";
        logoutPrompt = "Do you want to log out?";
        deleteAccountPrompt = "Do you want to delete your account?";
        day = "day";
        hour = "hour";
        minute = "minute";
        deletedAfter = "your characted will be deleted after";
        lockedAfter = "your character is locked, will be openned after";
        deleteCharacter = "Delete character";
        passiveSkill = "Passive skill";
        downloading = "Downloading ";
        loadingData = "Loading data.";
        logOut = "Log out";
        supporterText = "I am your supporter";
        position = "Position ";
        free = "Free";
        screen = "Screen";
        startGame = "Start Game";
        selectSupporter = "Select Supporter";
        potential = "Potential";
        outOfPotential = "You are out of Potential Points?";
        loggingIn = "Logging in. Please wait.";
        worldChannel = "World Channel";
        content = "Content";
        upgrade = "Upgrade";
        material = "material";
        get2 = "Get";
        put2 = "Put";
        enhance = "Enhance";
        splitItem = "Split Item";
        destroy = "Destroy";
        combineMaterials = "Combine Materials";
        combine = "Combine";
        enterCombineCount = "Enter the number that you want to combine";
        switchVirtual = "Switch to virtual keys Mode";
        switchTouch = "Switch to Touch Mode";
        pkOff = "PK mode is off";
        pkOn = "PK mode is turned On";
        trade = "Trade";
        lock = "Lock";
        enterMoney = "Enter money";
        confirm = "Confirm";
        enterTradeMoney = "Enter money that you want to trade";
        tradeInvite = "Trade Invitation";
        tradeInviteText = "want to invite you to have a trade";
        enterTradeCount = "Enter number of items that you want to trade";
        transporterText = "I am a trasporter";
        transport = "Transport";
        exchange = "Exchange";
        personal = "Personal";
        xpLabel = "Xp: ";
        pickFriend = "Pick up a friend";
        guideText = "I will guide you. Let's go";
        all = "All";
        chest = "Chest";
        autoPut = "Automatically Put";
        autoPutPrompt = "Do you want to put all your materials automatically  into your chest when you come back to the village?";
        statusLocked = "Cannot change status when spawned";
        amount = "Amount";
        onlyOcean = "This skill can only be used on ocean";
        fullHp = "You are full of HP";
        fullMp = "You are full of MP";
        lowSetting = "low setting";
        wakeUpText = "Complete the series of Skill to wake up the character";
        activeSkill = "Active skill";
        seaSkill = "Sea skill";
        buffSkill = "Buff Skill";
        newGame = "New Game";
        login2 = "Login";
        registerOk = "Register successfully";
        guide = "Guide";
        skip = "Skip";
        pirate = "Pirate";
        goodLuck = "Good luck have fun";
        learnFromGap = "Talk to Gap to learn skill";
        owned = "owned";
        cancel2 = "Cancel";
        equipped = "Equipped";
        newSkill = "New Skill";
        items2 = "items";
        potentialAddPrompt = "How many potential point do you want to add to ";
        extend = "Extend";
        takeAllMaterial = "Take all material out";
        takeOutPrompt = "How many do you want to take out ";
        inputAmount = "Input amount";
        putInPrompt = "How many do you want to put in ";
        search = "Search";
        ready = "Ready";
        cancel3 = "Cancel";
        welcomePvp = "Welcome to PvP Arena";
        findingOpponent = "Finding opponent";
        // The \n splits the text over two lines. It ends with a colon, so a value placed after it
        // starts straight after the colon. readyRemaining has the same shape.
        readyCountdown = "30s to be ready.\nRemaining time is:";
        giveUpFinding = "You are just giving up finding opponent";
        pvpPoints = "PvP Points: ";
        winLose = "Win/Lose: ";
        waitOpponent = "Wait for opponent ready";
        readyRemaining = "READY. \nRemaining time is:";
        joiningMatch = "Joining match";
        upgradeItemPrompt = "Please put the item that you want to upgrade in";
        buyPrompt = "Do you want to buy ";
        fight = "Fight: ";
        support = "Support: ";
        buffNotLearned = "Buff skill is not learned yet";
        teamPoints = "Team Internal Points";
        levelUp = " Level Up";
        support2 = "Support";
        mainPage = "Main page";
        forum = "Forum";
        changePassword = "Change Password";
        forgotPassword = "Forgot Password";
        joinPartyText = " want to join your party";
        joinGroup = "Join Group";
        adminTest = "Admin Test";
        enhance2 = "Enhance";
        punchSocket = "Punch a socket";
        itemNotFound = "Item not found.";
        enhancePrompt = "Please put in the stone that you want to enhance.";
        enhanceItem = "Enhance Item";
        itemSocketing = "Item socketing";
        separateStone = "Separate Stone";
        takeStone = "Take Stone";
        combineStone = "Combine Stone";
        openNext = "Open Next";
        combine2 = "Combine";
        continueText = "Continue";
        topUp = "Top up";
        processingWait = "Processing. Please wait";
        exitToLogin = "Exit to login screen?";
        locked = "Locked";
        inputAmount2 = "Input the amount";
        keepCombining = "Keep Combining";
        sound = "Sound";
        themeSong = "Theme song";
        effect = "Effect";
        remove = "Remove";
        list = "List";
        autoReviveUsed = "Auto revive is used";
        autoReviveOn = "Auto revive is ON";
        autoReviveItem = "Auto use revive item";
        redLineFail = "RedLine pass failed";
        redLinePassed = "RedLine passed";
        activeDevil = "Active Devil Skill";
        passiveDevil = "Passive Devil Skill";
        buffDevil = "Buff Devil Skill";
        start = "Start";
        selectFlag = "Select flag";
        clearRam = "Clear RAM";
        ramErased = "RAM erased. Please restart game";
        cannotConnect = "Cannot connect. Touch screen again to reconnect";
        crew2 = "Crew";
        brother = "Brother";
        minutesAgo = " minute(s) ago";
        hoursText = " hour(s)";
        captain2 = "Captain";
        officer = "Officer";
        navigator = "Navigator";
        pirate2 = "Pirate";
        sendGift = "Send Gift";
        quest3 = "Quest";
        level2 = "Level";
        kick = "Kick";
        sendGift2 = "Send Gift";
        promote = "Promote";
        leave2 = "Leave";
        doYouWantTo = "Do you want to ";
        leaveCrewPrompt = "Leave the Crew?";
        index = "Index";
        enterAnnouncement = "Enter new announcement";
        crewAnnouncement = "Crew Annoucement";
        decline = "Decline";
        crewRequestText = " send a request to join your Crew?";
        donate = "Donate";
        selectFlagPrompt = "Do you want to select ";
        crewFlagText = " as your Crew 's flag?";
        inviteToCrew = "Invite to Crew";
        sendCrewRequest = "Send Request to Crew";
        clanInvitation = "Clan invitation";
        inviteCrewText = " want to invite you to the Crew.";
        ok = "Ok";
        transform = "Transform";
        rate = "Rate: ";
        moveEnhancePrompt = "Do you want to move enhance points from 2 items with the fee is ";
        setupAutoAttack = "Need to setup auto attack first";
        crewSuffix = " (Crew)";
        upgrade2 = "upgrade";
        daysAgo = "day(s) ago";
        weekAgo = "1 week ago";
        friend = "Friend";
        crewInventory = "Crew Inventory";
        reset = "Reset";
        resetTimes = "Reset times: ";
        notification = "Notification";
        haha = "Ha ha";
        under18 = "Player under 18yo is under 180min/day limit";
        receiveGift = "Receive Gift";
        receivedGift = "Received Gift";
        lastRecord = "Last Record";
        turnOnLight = "Turn on The Light";
        notForSale = "Not for sale";
        showName = "show name";
        noData = "No data";
        pageText = "Page ";
        waitingRoom = " people in the waiting room.";
        showHat = "Show hat";
        fashionWeapon = "Fashion weapon";
        page = "Page";
        get3 = "Get";
        stopSelling = "Stop selling";
        weaponHat = "Weapon - Hat";
        clothes = "Clothes";
        jewelry = "Jewelry ";
        upgradeDevil = "Upgrade Devil";
        upgradeSkill = "Upgrade Skill";
        shop = "Shop";
        currently = "Currently";
        dungeon = "Dungeon";
        max = "Max";
        maxLevel = "Max level";
        devilLevel = "Devil level: ";
        decorate = "Decorate";
        exchangeGift = "Exchange gift";
        checkServer = "Check server";
        healthText = "For good health, please limit play to 180 minutes a day.";
        quest4 = "Quest";
        // Eleven tags, indexed 0 to 10.
        tagNames = new String[]{"PK", "Killer", "Arena", "Fight", "Red", "Green", "Lime", "Yellow", "Purple", "Orange", "Pink"};
        keyLabels = new String[]{"Q", "W", "E", "R", "T"};
        // Five stats, in the same order as slotLabels.
        statNames = new String[]{"Strength", "Defense", "Vitality", "Intelligence", "Agility"};
        // Index 0 is "All", and the five classes follow at 1 to 5.
        classNames = new String[]{"All", "Fighter", "Swordman", "Chef", "Navigator", "Gunner"};
        // Six entries, indexed 0 to 5.
        statAbbr = new String[]{"Att", "Magic", "Def", "Cri", "Cri.D", "Eva"};
        // Indices 1 to 4 hold the same texts as typeName1 to typeName4, so skill type n reads the
        // same in both places.
        skillTypes = new String[]{"Empty", "Attack", "Support", "Aura", "Sea attack", "error_type=4"};
        // Four entries, indexed 0 to 3.
        targetTypes = new String[]{"all", "Personal", "allies", "enemies"};
        itemTypes = new String[]{"Item", "Potion", "Gold"};
        // Eleven entries; index 0 is "Empty" and the effects run from 1 to 10.
        statusNames = new String[]{"Empty", "Stun", "Bleeding", "Damage", "Defense", "Confused", "Shocked", "Burn", "Tangle", "Draining", "Poison"};
        // Index 0 is empty so that each description sits at its class's index in classNames.
        classDescs = new String[]{"", "Fighter have limitless strength and let their hands do the talking!", "A true swordman not only uses a sword but must learn everything about it", "You don't think chefs are special ?...huh.. Just take a look at my weapon.", "Navigators lead the ship in the right way and can also control the weather", "Shooter are heroes of the sea. This gun is my pride"};
        // Five entries, indexed 0 to 4.
        materialTypes = new String[]{"Enhance Material", "Raw material", "Increase 50% enhance rate ", "Insure Enhance", "Increase 100% enhance rate"};
        // The first seven labels end with ": " so a value can follow. "Announcement" at index 7
        // has no colon.
        crewLabels = new String[]{"Crew: ", "Captain: ", "Flag: ", "Level: ", "Members: ", "Ranking: ", "Ruby: ", "Announcement"};
        // Twelve entries; "PK" appears at both 3 and 4, so an index cannot be found from the text.
        menuLabels = new String[]{"List", "Enemies", "Auto", "PK", "PK", "Touch", "Party", "Chat", "Quit", "Channel", "Crew", "Topup"};
        // Several steps come as a key text followed by its touch text, for example 6 and 7 or 12
        // and 13. Removing one entry shifts every later index.
        tutorialHints = new String[]{"Welcome to The Pirate War.\n Learn tips and secrets at forum forum.example ", "Please click GUIDE to open new player tutorial or SKIP to move on.", "This shows your HEALTH, ENERGY, LEVEL", "Your skills are here to use", "Press key to use ", "Touch to use ", "Press arrow 2,4,6,8 to move", "Touch to move here", "If you want to go somewhere, just touch there", "Press left key to change focus", "Touch here to change focus", "Touch to interact with NPC or fight with enemy", "Press * for chatting", "Touch here for chatting", "1 new message, press # to view the sender", "1 new message, touch here to view the sender", "This will show your quest", "You have 2 skill bar, press 0 to switch between them ", "You have 2 skill bar, touch here to switch between them", "Focus to item to pick it up ", "Touch on the item to pick it up ", "Picked up items will be stored in the inventory. Click the left key to open your inventory", "Picked up items will be stored in the inventory. Touch here to open your inventory", "This is your inventory. Choose it and use if you want", "Item that has amount can be assigned to skill slot for quick use ", "Next is Equipment Tab. This show what you are wearing", " can replace a item by selecting on it", "Now run to the right and see the head of village", "NPC with ! sign above will have some quests for you. Come to see them", "Open inventory to see your new quest", "This is the place where showing all information about your quests", "Now go and finish your quest", "You level is up and your strength is increased. Open your inventory to take a look at your strength detail", "This part will show everything about your skills", "Active Skills can be assigned to skill bar for quick use", "Go outside and check our skills", "This part will show your detail and your potential points detail", "The left bar is showing all information about you", "The right bar is showing all detail about potential points", "You had quite a lot of potential points. Let's add it ", "Menu Setting have other functions.", "Touch here to use other functions", "Trading Function is Opened. If you want to trade with other players, interact with them and select trade ", "You can use enhance Item Function now. Let's see NPC Johny to take a look.", "Boss hunting Map is Opended. Let's see NPC Yoshaku to take a look."};
        // Rows hold 4, 4 and 2 choices. Each row ends with the choice that turns collecting off.
        pickOptions = new String[][]{{"Pick all items", "Only purple items and above", "Only orange items and above", "No item"}, {"Pick all potions", "Only healing potions", "Only nang_luong potions", "No potion"}, {"Collect all beri", "Don't collect beri"}};
        // The first two end with a space so a threshold can follow.
        potionOptions = new String[]{"Use when HP below ", "Use when MP below ", "Use smaller potion first", "Use bigger potion first"};
        skillOptions = new String[]{"All Skills", "Only Basic Skills", "Turn off automatically"};
        autoFightOptions = new String[]{"Use all skills", "Use only skill ", "Turn off automatically fight", "Don't use skill ", "Use skill automatically "};
        // Sixteen entries in eight pairs: the even index holds a key and the odd one after it
        // holds the label. For example, 0 is "bg" and 1 is "Background".
        backgroundOptions = new String[]{"bg", "Background", "big", "Character", "eff", "Effect", "interface", "Interface", "map", "Map", "mfont", "Font", "point", "Touchscreen", "hinhkhonglo", "Giant"};
        pinLabels = new String[]{"Serial No.", "PIN"};
        // Seven labels. personalSamples holds one sample per label, in the same order.
        personalLabels = new String[]{"Fullname", "Birth (day.month.year)", "Address", "Personal ID", "Issued date(day.month.year)", "Issued place", "Phone/Email"};
        personalSamples = new String[]{"Peter Jackson", "01.01.1990", "Central Chicago USA", "024024024", "10.10.2010", "Manila", "0909123456"};
        // Five states, indexed 0 to 4.
        tradeStatus = new String[]{"Waiting for trade", "Selling", "Sold out", "Expired ", "Bought"};
    }
}
