/*
 * Stand-in for the app's game server, for runs and tests on this machine. It is NOT the real game
 * server: it keeps one user's state in memory, seeded from a data file, and answers what the app
 * asks for on one port:
 *   GET /v1.0/config            the app config (FetchConfigTask); socketUrl is this server
 *   GET ...png|gif|jpg|webp     every image the data names (banners, avatars, creatives): placeholder.png
 *   GET /misaria/v1/...         the voice assistant's server: the files of misaria/ (see misaria/README.md)
 *   /v1.0/...                   the REST calls of unnamed/ApiService (replies {"response": {...}})
 *   PUT|POST /upload/NAME       the signed upload URLs it hands out (KYC, WhatsApp, avatar);
 *   GET /upload/NAME            gives back the bytes uploaded there (a multipart upload's file part)
 *   socket.io (EIO3 and EIO4)   login in the connect query, "SP" reply, "req" {en, data} -> "res",
 *                               pushes (tournament start, game start, join status, WD, NRC, ...),
 *                               and the gameplay table events of GameplayService/PlayingScreen.
 * Payment confirmations always answer unpaid.
 *
 * Start:  node server.js [--data FILE] [--port N]     (or env SERVER_DATA, SERVER_PORT)
 *   FILE defaults to data.json beside this file, N to 0 (any free port). It listens on 127.0.0.1,
 *   prints its URL (http://127.0.0.1:PORT) as the first line on stdout, logs to stderr, and exits
 *   when stdin closes or on SIGTERM. Needs `npm ci` in this folder once (socket.io 4.8).
 */
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const arg = (name) => { const i = process.argv.indexOf('--' + name); return i > 1 ? process.argv[i + 1] : undefined; };
const S = JSON.parse(fs.readFileSync(arg('data') || process.env.SERVER_DATA || path.join(__dirname, 'data.json'), 'utf8'));
const log = (...a) => console.error('[server]', ...a);
const now = () => Date.now();
const id = (prefix) => prefix + crypto.randomBytes(4).toString('hex');
let base = '';   // http://127.0.0.1:PORT once listening
let port = 0;

// Tournament start times in the file are relative (startsInSecs), so every run sees them ahead.
S.tournaments.forEach((t) => { t.startTime = now() + t.startsInSecs * 1000; });
S.mtts.forEach((m) => { m.tournamentStartTime = m.registrationEndTime = now() + m.startsInSecs * 1000; });
const startOf = (t) => (t.mttid ? t.tournamentStartTime : t.startTime);
const phase = new Map();            // tournament -> 1 starting sent, 2 started sent, 3 game started
const tables = {};                  // tbid -> table
const tokens = new Set();           // refresh tokens issued this run
const uploads = new Map();          // upload name -> bytes
let pushesSent = false;

// ---------- state helpers ----------
const U = S.user;
const RC = S.config.remoteConfig;
const ok = (x) => ({ response: Object.assign({ success: true }, x) });
const fail = (error, x) => ({ response: Object.assign({ success: false, error }, x) });
const gameplayServer = () => ({ proto: 'http', host: '127.0.0.1', port, ng_idx: -1, ng_ipx: '' });
const spendable = () => U.addedCoins + U.actualCoins;
const unread = () => S.notifications.filter((n) => !n.read).length;
const findT = (b) => (b.mttid ? S.mtts.find((m) => m.mttid == b.mttid) : S.tournaments.find((t) => t.ltid == b.ltid));

function charge(fee) {              // entry fees come from deposits first, then winnings
  if (fee > spendable()) return false;
  const fromAdded = Math.min(fee, U.addedCoins);
  U.addedCoins -= fromAdded;
  U.actualCoins -= fee - fromAdded;
  return true;
}

function view(t) {                  // a tournament as the app reads it
  const start = startOf(t), gameAt = start + S.rules.countdownSecs * 1000;
  return Object.assign({}, t, {
    startCountDown: now() >= start && now() < gameAt ? Math.ceil((gameAt - now()) / 1000) : 0,
    isJoinable: now() >= start && ['REGISTERED', 'TABLE_ASSIGNED', 'TABLE_JOINED'].includes(t.registrationStatus),
    gameplayServer: t.gameplayServer || gameplayServer(),
  });
}

function pushMain(en, body) { io.to('main').emit('res', Object.assign({ en, flag: true }, body)); }
function userChanged() { pushMain('GET_USER_DETAILS', ok({ userDetail: U })); }
function notify(type, title, subtitle) {
  S.notifications.unshift({ _id: id('n'), type, title, subtitle, createdAt: new Date().toISOString(), read: false });
  pushMain('NRC', { data: { ct: unread() } });
}

// ---------- REST (paths of unnamed/ApiService; GET reads q, POST reads the JSON body b) ----------
const rest = {
  'GET /v1.0/user/getUserDetails': () => ok({ userDetail: U }),
  'GET /v1.0/user/myProfile': (q) => {
    const p = q.uidForProfile && q.uidForProfile !== U._id ? S.opponents.find((o) => o._id === q.uidForProfile) : U;
    return p ? ok({ data: p }) : fail(S.texts.notFound);
  },
  'GET /v1.0/user/allAvatars': () => ok({ data: { allAvatarData: { newArray2: S.avatars } } }),
  'POST /v1.0/user/requestSignupOtp': (q, b) => { U.pendingPhone = b.phone || b.phoneNumber || b.signupPhoneNumber; return ok({ message: S.texts.otpSent }); },
  'POST /v1.0/user/requestOtp': (q, b) => { U.pendingPhone = b.phone || b.number; return ok({ data: { message: S.texts.otpSent } }); },
  'POST /v1.0/user/verifyOtp': (q, b) => {
    if (String(b.otp) !== S.login.otp) return fail(S.texts.invalidOtp);
    U.phone = '+91' + (b.phone || b.number || U.pendingPhone);
    userChanged();
    return ok({});
  },
  'POST /v1.0/refreshToken': (q, b) => (tokens.has(b.refreshToken) || b.loginType !== 'phone'
    ? ok({ accessToken: id('at'), validity: S.login.validityMs }) : fail(S.texts.invalidOtp)),
  'GET /v1.0/user/completeWalkthrough': () => { U.walkthroughCompleted = true; return ok({}); },
  'POST /v1.0/user/changeLanguagePreference': (q, b) => { U.language = b.language; return ok({ language: U.language }); },
  'POST /v1.0/user/resetName': (q, b) => { U.name = b.name; return ok({ name: U.name }); },
  'POST /v1.0/user/resetLanguageAndName': (q, b) => { U.name = b.name || U.name; U.language = b.language || U.language; return ok({ name: U.name, language: U.language }); },
  'GET /v1.0/user/acceptTnc': () => { U.tncUpdatedSinceLastAcceptance = false; return ok({}); },
  'POST /v1.0/user/addAddress': (q, b) => { U.address = b; return ok({}); },
  'POST /v1.0/user/submitBankDetails': (q, b) => {
    const code = String(b.ifscCode || '').slice(0, 4).toUpperCase();
    U.bankDetails = Object.assign({}, b, { bankName: S.banks[code] || code });
    return ok({ bankDetails: U.bankDetails });
  },
  'POST /v1.0/user/addUpiId': (q, b) => { U.upiId = b.upiId; return ok({ upiId: U.upiId }); },
  'POST /v1.0/user/redeemReferralCode': (q, b) => {
    const bonus = S.referralCodes[String(b.referralCode).toUpperCase()];
    if (bonus === undefined || U.referredBy) return fail(S.texts.invalidReferral);
    U.referredBy = b.referralCode;
    U.bonusCoins += bonus;
    notify('REFERRAL_CODE_REDEMPTION_REFEREE', S.texts.referralRedeemed, String(bonus));
    userChanged();
    return ok({ data: { message: S.texts.referralRedeemed } });
  },
  'POST /v1.0/user/markAppUsagePermission': (q, b) => { U.appUsagePermission = b.status || U.appUsagePermission; return ok({ status: U.appUsagePermission }); },
  'POST /v1.0/user/modifyAppUsagePermission': (q, b) => { U.appUsagePermission = b.status || U.appUsagePermission; return ok({ status: U.appUsagePermission }); },
  'POST /v1.0/user/getOnboardingConfig': () => ok(S.onboarding),
  'POST /v1.0/user/setOnboardingCompleted': () => { U.onboardingCompleted = true; return ok({}); },
  'GET /v1.0/user/getNotificationRequestsDetail': () => ok({ data: { requests: S.notifications } }),
  'POST /v1.0/misc/readNotification': (q, b) => {
    S.notifications.filter((n) => n._id === b.notificationId).forEach((n) => { n.read = true; });
    pushMain('NRC', { data: { ct: unread() } });
    return ok({});
  },
  'POST /v1.0/misc/clearNotification': (q, b) => {
    S.notifications = S.notifications.filter((n) => n._id !== b.notificationId);
    pushMain('NRC', { data: { ct: unread() } });
    return ok({});
  },
  'GET /v1.0/misc/clearAllNotifications': () => { S.notifications = []; pushMain('NRC', { data: { ct: 0 } }); return ok({}); },
  'GET /v1.0/misc/ticker': () => ok({ tickerText: S.tickerText }),
  'GET /v1.0/misc/getBanners': () => ok({ banners: S.banners }),
  'GET /v1.0/misc/getWalletBanners': () => ok({ banners: S.walletBanners }),
  'GET /v1.0/misc/getReferralBanners': () => ok({ banners: S.referralBanners }),
  'GET /v1.0/misc/getReferralPolicy': () => ok(S.referralPolicy),
  'GET /v1.0/misc/checkForUpdate': () => ok({ data: S.appUpdate }),
  'GET /v1.0/misc/getHelpTopics': () => ok({ topics: S.helpTopics }),
  'GET /v1.0/misc/getNudges': () => ok({ nudges: S.nudges }),
  'GET /v1.0/misc/getNudge': (q) => ok({ nudge: S.nudges.find((n) => n.code === q.paramCode) }),
  'POST /v1.0/misc/fcmToken': (q, b) => { U.fcmToken = b.fcmToken; return ok({}); },
  'POST /v1.0/misc/branchAttributes': (q, b) => { U.attribution = b; return ok({}); },
  'POST /v1.0/user/updateGAId': (q, b) => { U.gaid = b; return ok({}); },
  'POST /v1.0/user/saveApps': (q, b) => { U.apps = b; return ok({}); },

  // wallet and payments (every payment ends unpaid)
  'GET /v1.0/wallet/getCoinsInfo': () => ok({ coinsInfo: S.coinsInfo }),
  'POST /v1.0/wallet/getPassbook': () => ok({ transactions: S.transactions }),
  'POST /v1.0/wallet/getTransaction': (q, b) => {
    const t = S.transactions.find((x) => x.tid == b.tid);
    return t ? ok({ transaction: t }) : fail(S.texts.notFound);
  },
  'POST /v1.0/wallet/withdrawCoins': (q, b) => {
    const coins = Number(b.coins);
    if (RC.enableKyc && coins >= RC.withdrawalLimitWithoutKyc && U.kycStatus.status !== 'APPROVED') {
      return fail(S.texts.kycRequired, { nudge: S.nudges.find((n) => n.screenName === 'WITHDRAW_SCREEN') });
    }
    if (!(coins >= U.minWithdrawal && coins <= U.maxWithdrawal && coins <= U.actualCoins)) return fail(S.texts.withdrawAmount);
    U.actualCoins -= coins;
    U.withdrawalCount += 1;
    S.transactions.unshift({ tid: S.transactions.length + 9001, type: 'WITHDRAW', amount: coins, status: 'PENDING', transferMode: b.transferMode, createdAt: now() });
    userChanged();
    return ok({ message: S.texts.withdrawProcessing });
  },
  'GET /v1.0/wallet/checkPaymentAvailability': () => ok({ paymentData: S.payment.availability }),
  'POST /v1.0/reward/v2/getCoupons': () => ok({ userCoupons: S.coupons }),
  'POST /v1.0/reward/validateCoupon': (q, b) => {
    const c = S.coupons.cd.find((x) => String(x.code).toUpperCase() === String(b.couponCode).toUpperCase());
    if (!c) return fail(S.texts.invalidCoupon);
    if (Number(b.amount) < (c.minAmount || 0)) return fail(S.texts.couponMinAmount);
    U.appliedCoupon = c.cid;
    return ok({ couponDetail: c });
  },
  'POST /v1.0/payment/getCashFreeToken': (q, b) => ok({ data: { cftoken: id('cf'), orderId: b.orderId } }),
  'POST /v1.0/payment/getPaytmTxnToken': (q, b) => ok({ data: { token: id('ptm'), orderId: b.orderId, callbackUrl: base + '/v1.0/payment/paytmWebhook' } }),
  'POST /v1.0/payment/getMobikwikChecksum': (q, b) => ok({ data: { status: 'OK', checksum: id('mk'), orderId: b.orderId } }),
  'POST /v1.0/payment/getPaymentConfig': () => ok({ data: { juspay: S.payment.juspay, juspayWebhookAuth: S.payment.juspayWebhookAuth } }),
  'POST /v1.0/payment/createJuspayOrder': (q, b) => ({ success: true, data: { order_id: b.order_id || id('ord'), amount: b.amount, customer_email: U.email, cards: S.payment.savedCards, juspay: { client_auth_token: id('jp') } } }),
  'POST /v1.0/payment/cashfreeWebhook': (q, b) => unpaid('cashfree', b),
  'POST /v1.0/payment/paytmWebhook': (q, b) => unpaid('paytm', b),
  'POST /v1.0/payment/juspayWebhook': (q, b) => unpaid('juspay', b),
  'POST /v1.0/payment/mobikwikWebhook': (q, b) => { pushMain('ON_PAYMENT', fail(S.payment.failure.error)); return unpaid('mobikwik', b); },

  // tournaments and multi-table tournaments
  'POST /v1.0/tournament/listTournaments': (q, b) => ok(listOf(S.tournaments, b)),
  'POST /v1.0/mtt/listMultiTableTournaments': (q, b) => ok(listOf(S.mtts, b)),
  'POST /v1.0/tournament/getTournamentDetails': (q, b) => tournamentReply(findT({ ltid: b.ltid })),
  'POST /v1.0/mtt/getMTTDetails': (q, b) => tournamentReply(findT({ mttid: b.mttid })),
  'POST /v1.0/tournament/verifyTournament': (q, b) => verify(findT({ ltid: b.ltid })),
  'POST /v1.0/mtt/verifyMTT': (q, b) => verify(findT({ mttid: b.mttid })),
  'POST /v1.0/tournament/registerTournament': (q, b) => register(findT({ ltid: b.ltid })),
  'POST /v1.0/mtt/registerMTT': (q, b) => register(findT({ mttid: b.mttid })),
  'POST /v1.0/mtt/getMTTUserProgress': (q, b) => {   // no mttid: the MTT the user is playing
    const m = b.mttid ? findT({ mttid: b.mttid }) : S.mtts.find((x) => x.registrationStatus === 'REGISTERED' && x.currentRound > 0);
    if (!m) return fail(S.texts.notFound);
    const joinable = m.registrationStatus === 'REGISTERED' && m.currentRound > 0 && now() >= (m.nextRoundStartTime || 0);
    return ok({ data: { rejoinInfo: { isJoinable: joinable, mttid: m.mttid, gameplayServer: gameplayServer() }, currentRound: m.currentRound } });
  },

  // play with friends
  'GET /v1.0/pwf/payoutDistributions': () => ok({ payoutDistribution: S.pwf.payoutDistribution }),
  'POST /v1.0/pwf/verifyTableCreation': (q, b) => {
    const pot = (S.pwf.payoutDistribution[b.bootValue] || {})[b.maximumPlayers];
    if (pot === undefined) return fail(S.texts.notFound);
    return ok({ data: { bootvalueInRupees: Number(b.bootValue), maximumPlayers: b.maximumPlayers, payoutDistribution: S.pwf.payoutDistribution[b.bootValue],
      balanceInsufficient: Number(b.bootValue) > spendable(), gameplayServer: gameplayServer() } });
  },
  'POST /v1.0/pwf/verifyShareCode': (q, b) => {
    const t = Object.values(tables).find((x) => x.shareCode && x.shareCode === String(b.shareCode) && !x.over);
    if (!t) return fail(S.texts.invalidShareCode);
    return ok({ data: { tableId: t.tbid, bootvalueInRupees: t.bv, maximumPlayers: t.np, payoutDistribution: S.pwf.payoutDistribution[t.bv],
      balanceInsufficient: t.bv > spendable(), gameplayServer: gameplayServer() } });
  },

  // KYC
  'GET /v1.0/user/getKycDocs': () => ok({ kycFormFields: S.kyc.kycFormFields }),
  'GET /v1.0/user/kycUrl': (q) => ok({ data: signed(Number(q.urlCount) || 1, 'kyc') }),
  'POST /v1.0/user/kyc': (q, b) => { U.kycForm = b; U.kycStatus = { status: S.kyc.statusOnSubmit }; userChanged(); return ok({ kycStatus: U.kycStatus }); },

  // helpdesk
  'POST /v1.0/user/getHelpdeskTopics': () => ok({ topics: S.helpdesk.topics }),
  'POST /v1.0/user/getHelpdeskTransactionTopics': () => ok({ topics: S.helpdesk.transactionTopics }),
  'POST /v1.0/user/listHelpdeskTickets': (q, b) => ok({ helpdeskTickets: S.helpdesk.tickets.filter((t) => !b.status || t.status === b.status), nextToken: -1, limit: b.limit || 20 }),
  'POST /v1.0/user/getHelpdeskTicket': (q, b) => {
    const t = S.helpdesk.tickets.find((x) => x.ticketId === b.ticketId);
    return t ? ok({ helpdeskTicket: t }) : fail(S.texts.notFound);
  },
  'POST /v1.0/user/createNewHelpdeskTicket': (q, b) => {
    const n = S.helpdesk.tickets.length + 100;
    const t = Object.assign({}, b, { ticketId: 'T' + n, ticketNumber: n, status: 'open', createdAt: now(), updatedAt: now(),
      comments: [{ by: 'user', description: b.description, createdAt: now(), attachmentIds: b.attachmentIds || [] }] });
    S.helpdesk.tickets.unshift(t);
    return ok({ helpdeskTicket: t });
  },
  'POST /v1.0/user/addHelpdeskTicketComment': (q, b) => {
    const t = S.helpdesk.tickets.find((x) => x.ticketId === b.ticketId);
    if (!t) return fail(S.texts.notFound);
    t.comments.push({ by: 'user', description: b.description, createdAt: now(), attachmentIds: b.attachmentIds || [] });
    t.updatedAt = now();
    t.status = 'open';
    return ok({});
  },

  // daily challenge
  'GET /v1.0/challenge/challengeScreen': () => ok(S.dailyChallenge),
  'GET /v1.0/challenge/getChallengeStatus': () => ok({ _id: S.dailyChallenge._id, status: S.dailyChallenge.status }),
  'POST /v1.0/challenge/joinChallenge': (q, b) => {
    const c = S.dailyChallenge;
    if (b.dcid && b.dcid !== c._id) return fail(S.texts.notFound);
    if (c.status === 'NOT_JOINED') c.status = 'JOINED';
    return ok(c);
  },
  'POST /v1.0/challenge/claimChallengeReward': (q, b) => {
    const c = S.dailyChallenge;
    if ((b.dcid && b.dcid !== c._id) || c.status !== 'COMPLETED') return fail(S.texts.challengeNotCompleted, { _id: c._id });
    c.status = 'CLAIMED';
    U.bonusCoins += c.rewardInfo.bonusAmount;
    userChanged();
    return ok(c);
  },

  // WhatsApp share contest
  'GET /v1.0/user/getWhatsAppShareDetails': () => ok({ data: S.whatsappShare }),
  'POST /v1.0/user/userWhatsAppShare': (q, b) => { (S.whatsappShare.shares = S.whatsappShare.shares || []).push(b.shareType); return ok({}); },
  'GET /v1.0/user/getWhatsAppShareSignedUrl': () => {
    const [banner, text] = [signed(1, 'wa'), signed(1, 'wa')];
    return ok({ data: { banner: { filename: banner.filenames[0], signedUrl: banner.signedUrls[0] }, text: { filename: text.filenames[0], signedUrl: text.signedUrls[0] } } });
  },
  'POST /v1.0/user/submitWhatsAppShareUpload': (q, b) => { (S.whatsappShare.submissions = S.whatsappShare.submissions || []).push(b); return ok({ message: S.whatsappShare.text }); },

  // Telegram referral: the OTP is the login OTP of the data file
  'POST /v1.0/user/sendTelegramOtp': (q, b) => { S.telegram.phoneNumber = b.phoneNumber; return ok({}); },
  'POST /v1.0/user/updateTelegramOtp': (q, b) => {
    if (String(b.otp) !== S.login.otp || b.phoneNumber !== S.telegram.phoneNumber) return fail(S.texts.invalidOtp);
    S.telegram.verified = true;
    return ok({});
  },
  'POST /v1.0/user/getTelegramContacts': () => (S.telegram.verified ? ok({ contacts: S.telegram.contacts }) : fail(S.texts.invalidOtp)),
  'POST /v1.0/user/getTelegramTextMessage': () => ok({ message: S.telegram.message }),
  'POST /v1.0/user/sendTelegramMessages': (q, b) => {
    if (!S.telegram.verified) return fail(S.texts.invalidOtp);
    (S.telegram.sent = S.telegram.sent || []).push(b);
    return ok({});
  },
};

function unpaid(gateway, body) {   // a payment confirmation: always not paid
  S.transactions.unshift({ tid: S.transactions.length + 9001, type: 'DEPOSIT', status: 'FAILED', gateway, details: body, createdAt: now() });
  return Object.assign({ success: false, isTransactionSuccessful: false }, S.payment.failure);
}

function signed(count, kind) {
  const filenames = Array.from({ length: count }, () => id(kind + '-') + '.jpg');
  return { filenames, signedUrls: filenames.map((f) => base + '/upload/' + f) };
}

function listOf(list, b) {
  const codes = b.filterCodes || [];
  const found = list.filter((t) => (!b.minTime || startOf(t) >= b.minTime) && (!b.maxTime || startOf(t) <= b.maxTime)
    && (codes.length === 0 || (t.filterCodes || []).some((c) => codes.includes(c)))).slice(0, b.limit || list.length);
  return Object.assign({ tournamentList: found.map(view), nextToken: 0, noResultText: S.texts.noResult }, S.playLimits);
}

function tournamentReply(t) { return t ? ok({ tournament: view(t) }) : fail(S.texts.notFound); }

function verify(t) {
  if (!t) return fail(S.texts.notFound);
  if (S.rules.requireAddress && !U.address) return fail(S.texts.locationNeeded, { errorType: 'location' });
  if (U.address && S.rules.blockedStates.includes(U.address.state)) return fail(S.texts.stateBlocked);
  return ok({ data: Object.assign(view(t), { bootvalueInRupees: t.entryFee, balanceInsufficient: t.entryFee > spendable() }) });
}

function register(t) {
  if (!t) return fail(S.texts.notFound);
  if (t.registrationStatus) return fail(S.texts.alreadyRegistered);
  if (!charge(t.entryFee)) return fail(S.texts.insufficientBalance);
  t.registrationStatus = 'REGISTERED';
  t.numRegistrations += 1;
  const key = t.mttid ? { mttid: t.mttid } : { ltid: t.ltid };
  pushMain(t.mttid ? 'MTT_REGISTRATION_COUNT' : 'REGISTRATION_COUNT', { data: [Object.assign({ numRegistrations: t.numRegistrations }, key)] });
  userChanged();
  return ok(Object.assign({ numRegistrations: t.numRegistrations, entryFee: t.entryFee }, key));
}

// Once a second: the registered tournaments move through starting -> started -> game started.
function tick() {
  for (const t of S.tournaments.concat(S.mtts)) {
    if (!['REGISTERED', 'TABLE_ASSIGNED'].includes(t.registrationStatus) || t.currentRound > 0) continue;
    const p = phase.get(t) || 0, start = startOf(t), mtt = !!t.mttid;
    const key = mtt ? { mttid: t.mttid } : { ltid: t.ltid };
    if (p < 1 && now() >= start - S.rules.startingNoticeSecs * 1000) {
      phase.set(t, 1);
      pushMain(mtt ? 'MT_TOURNAMENT_STARTING' : 'TOURNAMENT_STARTING', { data: Object.assign({ name: t.name, timer: Math.max(0, Math.round((start - now()) / 1000)) }, key) });
    } else if (p === 1 && now() >= start) {
      phase.set(t, 2);
      pushMain(mtt ? 'MT_TOURNAMENT_STARTED' : 'TOURNAMENT_STARTED', { data: Object.assign({ timer: S.rules.countdownSecs }, key) });
    } else if (p === 2 && t.registrationStatus === 'REGISTERED' && now() >= start + S.rules.countdownSecs * 1000) {
      phase.set(t, 3);
      if (t.numRegistrations < t.minNumberOfPlayers) {       // no table at the countdown's end: refund the entry fee
        t.registrationStatus = 'TABLE_NOT_ASSIGNED';
        U.addedCoins += t.entryFee;
        pushMain(mtt ? 'MT_TOURNAMENT_JOIN_STATUS' : 'TOURNAMENT_JOIN_STATUS', { data: Object.assign({ status: 'TABLE_NOT_ASSIGNED', message: S.texts.refund }, key) });
        notify('TOURNAMENT_REFUND', t.name, S.texts.refund);
        userChanged();
        continue;
      }
      t.registrationStatus = 'TABLE_ASSIGNED';
      pushMain(mtt ? 'MTT_GAME_STARTED' : 'GAME_STARTED', { data: view(t) });
    }
  }
}

// ---------- gameplay tables ----------
function tableView(tb) {
  return { tbid: tb.tbid, ltid: tb.ltid, mttid: tb.mttid, round: tb.round, shareCode: tb.shareCode, ownerId: tb.ownerId,
    tst: tb.started ? 'STARTED' : '', bv: tb.bv, np: tb.np, timeLimitInSecs: tb.secs, pi: tb.players };
}
const me = () => ({ _id: U._id, un: U.name, pp: U.pp, score: S.rules.userScore });
// The player a gameplay socket logged in as: a login naming another uid is another player (a friend's phone).
function playerOf(s) {
  const q = s.data.login;
  return q.uid && q.uid !== U._id ? { _id: q.uid, un: q.un || '', pp: q.pp || '', score: 0 } : me();
}

function seat(socket, tb) {
  socket.join(tb.tbid);
  socket.data.tbid = tb.tbid;
  io.to(tb.tbid).emit('res', { en: 'GTI', flag: true, data: tableView(tb) });
  if (!tb.started && tb.players.length >= tb.np) {
    tb.started = true;
    io.to(tb.tbid).emit('res', { en: '1012', flag: true, data: tableView(tb) });   // the table is full: the game starts
    tb.timer = setTimeout(() => endGame(tb, null), tb.secs * 1000);
  }
}

function joinTournamentTable(socket, d, mtt) {
  const t = findT(mtt ? { mttid: d.mttid } : { ltid: d.ltid });
  if (!t || !['TABLE_ASSIGNED', 'TABLE_JOINED', 'REGISTERED'].includes(t.registrationStatus)) {
    return { en: 'GTI', flag: false, errorCode: 1, msg: S.texts.notFound };
  }
  const tbid = mtt ? `mtt-${t.mttid}-r${t.currentRound + 1}` : `lt-${t.ltid}`;
  const tb = tables[tbid] || (tables[tbid] = { tbid, ltid: t.ltid, mttid: t.mttid, round: mtt ? t.currentRound + 1 : undefined,
    t, np: t.maxNumberOfPlayers, secs: t.timeLimitInSecs, prize: t.winAmount,
    players: [me()].concat(S.opponents.slice(0, t.maxNumberOfPlayers - 1)) });
  t.registrationStatus = 'TABLE_JOINED';
  seat(socket, tb);
}

function endGame(tb, leftUid) {
  if (tb.over) return;
  tb.over = true;
  clearTimeout(tb.timer);
  const ranked = tb.players.filter((p) => p._id !== leftUid).sort((a, b) => b.score - a.score)
    .concat(tb.players.filter((p) => p._id === leftUid));
  const won = ranked[0]._id === U._id && leftUid !== U._id;
  const t = tb.t;
  const lastRound = !t || !t.mttid || t.currentRound + 1 >= t.numberOfRounds;
  const prize = won && lastRound ? tb.prize : 0;
  const pi = ranked.map((p, i) => Object.assign({}, p, {
    rank: i + 1, w: i + 1, chips: i === 0 ? prize : 0, status: p._id === leftUid ? 'left' : (i === 0 ? 'winner' : 'loser'),
    screenTitle: p._id === leftUid ? S.texts.leftTitle : (i === 0 ? S.texts.winTitle : S.texts.loseTitle) }));
  const data = { tbid: tb.tbid, ltid: tb.ltid, mttid: tb.mttid, pi };
  U.actualCoins += prize;
  if (!tb.started && tb.shareCode) U.addedCoins += tb.bv;   // a friends' table left before it filled: boot back
  if (t && t.mttid) {
    // the last round's result is the tournament's own: without round info the app shows it as final
    if (!lastRound) data.rpi = Object.assign({}, t.rpi, { isRoundWon: won, totalRoundsCount: t.numberOfRounds, completedRoundsCount: t.currentRound + 1 });
    t.currentRound += 1;
    if (won && !lastRound) {
      t.registrationStatus = 'REGISTERED';
      t.nextRoundStartTime = data.rpi.nextRoundStartTime = now() + t.roundGapSecs * 1000;
    } else t.registrationStatus = 'COMPLETED';
  } else if (t) t.registrationStatus = 'COMPLETED';
  const c = S.dailyChallenge;
  if (c.status === 'JOINED' && ++c.progress >= c.target) c.status = 'COMPLETED';
  io.to(tb.tbid).emit('res', { en: 'WD', flag: true, data });
  userChanged();
}

// ---------- socket events: one handler per "req" name; a returned object is the "res" ----------
const onReq = {
  NRC: () => ({ data: { ct: unread() } }),
  UA: (s, d) => { U.pp = d.AvatarImage; userChanged(); return { data: { pp: U.pp } }; },
  HELP_DESK_ATTACHMENT: () => ({ response: { success: true, attachmentId: id('att') } }),
  GET_SCREEN_NUDGE: (s, d) => ({ nudge: S.nudges.find((n) => n.screenName === d.screenName) }),
  GET_TOURNAMENT_FILTERS: () => ({ data: S.config.tournamentFilters }),
  JOIN_TOURNAMENT_TABLE: (s, d) => joinTournamentTable(s, d, false),
  JOIN_MT_TOURNAMENT_TABLE: (s, d) => joinTournamentTable(s, d, true),
  CREATE_PWF_TABLE: (s, d) => {
    const td = d.TableData || d, bv = Number(td.bv), np = Number(td.np), owner = playerOf(s), user = owner._id === U._id;
    const pot = (S.pwf.payoutDistribution[bv] || {})[np];
    if (pot === undefined || (user && !charge(bv))) return { en: 'GTI', flag: false, errorCode: 1, msg: S.texts.insufficientBalance };
    if (user) userChanged();
    const tbid = id('pwf-');
    seat(s, tables[tbid] = { tbid, shareCode: String(100000 + crypto.randomInt(900000)), ownerId: owner._id, bv, np, secs: S.pwf.timeLimitInSecs, prize: pot, players: [owner] });
  },
  PWF_FIND_TABLE_AND_JOIN: (s, d) => {
    const tb = Object.values(tables).find((x) => x.shareCode === String(d.shareCode) && !x.over && x.players.length < x.np);
    if (!tb) return { en: 'GTI', flag: false, errorCode: 1, msg: S.texts.invalidShareCode };
    tb.players.push(playerOf(s));
    seat(s, tb);
  },
  RJT: (s) => {
    const tb = Object.values(tables).find((x) => !x.over && x.players.some((p) => p._id === U._id));
    if (!tb) return { en: 'GTI', flag: false, errorCode: 1, msg: S.texts.notFound };
    seat(s, tb);
  },
  GTI: (s, d) => {
    const tb = tables[d.tbid || s.data.tbid];
    return tb ? { en: 'GTI', data: tableView(tb) } : { en: 'GTI', flag: false, errorCode: 1, msg: S.texts.notFound };
  },
  LT: (s, d) => { const tb = tables[d.tbid || s.data.tbid]; if (tb) endGame(tb, d.uid || U._id); },
  MUK: (s, d) => { if (s.data.tbid) s.to(s.data.tbid).emit('res', { en: 'MUK', flag: true, data: d }); },
};

// The login JSON arrives as the connect query (SocketConnectionManager.buildQuery: "?k=v&..."),
// so a key may carry the leading "?". A login is valid when its type is known and carries the
// credential that the data file names for that type.
function loginOf(query) {
  const q = {};
  for (const [k, v] of Object.entries(query || {})) q[k.replace(/^\?/, '')] = v;
  const need = S.login.types[q.ult];
  return need === undefined || (need && !q[need]) ? null : q;
}

function sp(socket, q) {
  const accepted = q.ult !== 'phone' || String(q.otp) === S.login.otp || tokens.has(q.refreshToken);
  if (!accepted) {
    socket.emit('res', { en: 'SP', flag: false, errorCode: 1005, msg: S.texts.invalidOtp, data: {} });
    return;
  }
  const refreshToken = q.refreshToken && tokens.has(q.refreshToken) ? q.refreshToken : id('rt');
  tokens.add(refreshToken);
  if (q.ult === 'phone' && q.signupPhoneNumber) U.phone = U.phone || ('+91' + String(q.signupPhoneNumber).replace(/^\+91/, ''));
  const tb = Object.values(tables).find((x) => !x.over && x.players.some((p) => p._id === U._id));
  socket.emit('res', { en: 'SP', flag: true, errorCode: 0, msg: '', data: Object.assign({}, U, {
    uid: U._id, un: U.name, ult: q.ult, accessToken: id('at'), refreshToken, validity: S.login.validityMs,
    rejoin: tb ? 1 : 0, gameplayServer: gameplayServer() }) });
  if (socket.data.main) {
    socket.emit('res', { en: 'NRC', flag: true, data: { ct: unread() } });
    if (!pushesSent) {
      pushesSent = true;
      S.pushes.forEach((p) => setTimeout(() => pushMain(p.en, { data: p.data }), p.afterSecs * 1000).unref());
    }
  }
}

// A multipart upload's first part's content; any other body as it came.
function filePart(raw, type) {
  const m = /multipart\/form-data;.*boundary="?([^";]+)"?/.exec(type || '');
  if (!m) return raw;
  const start = raw.indexOf('\r\n\r\n') + 4;
  return raw.subarray(start, raw.indexOf('\r\n--' + m[1], start));
}

const parse = (x) => { try { return typeof x === 'string' ? JSON.parse(x) : (x || {}); } catch (e) { return {}; } };

// ---------- HTTP ----------
// the voice assistant's server: path under /misaria/v1/ -> file of misaria/
const misaria = { 'config': 'config.json', 'languages': 'languages.json', 'screen-interactions': 'screen-interactions.json',
  'audio-data/en': 'audio-data-en.json', 'audio-data/hi': 'audio-data-hi.json', 'audio/clips.zip': 'clips.zip' };

const httpServer = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://x');
  const chunks = [];
  req.on('data', (c) => { chunks.push(c); });
  req.on('end', () => {
    const raw = Buffer.concat(chunks), body = raw.toString();
    let reply;
    const asset = misaria[url.pathname.replace(/^\/misaria\/v1\//, '')];
    if (url.pathname.startsWith('/misaria/v1/') && (asset || req.method === 'POST')) {
      res.writeHead(200);
      return res.end(asset ? fs.readFileSync(path.join(__dirname, 'misaria', asset)) : '{}');
    }
    if (req.method === 'GET' && url.pathname === '/v1.0/config') {
      const rc = S.config.remoteConfig;
      reply = Object.assign({}, S.config, { socketUrl: S.config.socketUrl || base });
      if (rc && rc.referralWhatsappCreative) reply.remoteConfig = Object.assign({}, rc, { referralWhatsappCreative: base + rc.referralWhatsappCreative });
    } else if (url.pathname.startsWith('/upload/') && req.method === 'GET') {
      const bytes = uploads.get(url.pathname.slice(8));
      log(req.method, url.pathname, bytes ? '' : '404');
      res.writeHead(bytes ? 200 : 404);
      return res.end(bytes || '');
    } else if (req.method === 'GET' && /\.(png|gif|jpe?g|webp)$/.test(url.pathname)) {   // every image the data names: one placeholder
      res.writeHead(200, { 'Content-Type': 'image/png' });
      return res.end(fs.readFileSync(path.join(__dirname, 'placeholder.png')));
    } else if (url.pathname.startsWith('/upload/')) {
      uploads.set(url.pathname.slice(8), filePart(raw, req.headers['content-type']));
      reply = ok({ isUploaded: true, image: url.pathname });
    } else {
      const handler = rest[req.method + ' ' + url.pathname];
      if (handler) reply = handler(Object.fromEntries(url.searchParams), parse(body || '{}'));
    }
    log(req.method, url.pathname, reply ? '' : '404');
    res.writeHead(reply ? 200 : 404, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(reply || { success: false, error: 'unknown path' }));
  });
});

const io = new Server(httpServer, {
  allowEIO3: true,
  allowRequest: (req, cb) => {
    const ok = !!loginOf(Object.fromEntries(new URL(req.url, 'http://x').searchParams));
    if (!ok) log('refused a socket without a valid login query');
    cb(ok ? null : 'login query missing or invalid', ok);
  },
});

io.on('connection', (socket) => {
  const q = socket.data.login = loginOf(socket.handshake.query);
  socket.data.main = (q.socketType || 'MAIN_CLIENT') === 'MAIN_CLIENT';
  if (socket.data.main) socket.join('main');
  log('socket', socket.id, q.socketType || 'MAIN_CLIENT', q.ult);
  sp(socket, q);
  socket.on('message', (m) => sp(socket, Object.assign({}, q, parse(m))));   // SP sent as a bare message
  socket.on('req', (m) => {
    const { en, data } = parse(m);
    const handler = onReq[en];
    log('req', en, handler ? '' : '(not served)');
    const out = handler && handler(socket, parse(data));
    if (out) socket.emit('res', Object.assign({ en, flag: true }, out));
  });
});

httpServer.listen(Number(arg('port') || process.env.SERVER_PORT || 0), '127.0.0.1', () => {
  port = httpServer.address().port;
  base = `http://127.0.0.1:${port}`;
  console.log(base);
  setInterval(tick, 1000).unref();
});

const stop = () => { io.close(); process.exit(0); };
process.stdin.on('end', stop);
process.stdin.on('close', stop);
process.stdin.resume();
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
