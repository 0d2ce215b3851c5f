// Stands in for the chat backend's REST API: the app's api/v2/... endpoints (sign-in, sign-up,
// users, groups, rooms, history, messages, favourites, mute/block, push tokens, stickers, file
// upload/download, profile and room images) and the SDK's user/signin, message/send,
// message/list, file/upload, file/download. Every answer is HTTP 200 with {code, time, data}:
// code 1 is success, any other code is an error code the app's ErrorUtils knows.
'use strict';
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const store = require('./store');
const sockets = require('./sockets');

const { db, check, userOut, groupOut, roomOut, paginate, matches } = store;
const upload = multer({ dest: store.fileDir, limits: { fileSize: 200 * 1024 * 1024 } }).single('file');

const send = (res, data) => res.json({ code: 1, time: Date.now(), ...(data === undefined ? {} : { data }) });
// Wraps a handler: its return value is the data of a success answer; an ApiError becomes its code.
const h = (fn) => async (req, res) => {
  try {
    send(res, await fn(req, res));
  } catch (e) {
    if (!(e instanceof store.ApiError)) console.error(e);
    res.json({ code: e.code || 4000077, time: Date.now() });
  }
};
const auth = (req, res, next) => {
  try {
    req.user = store.authenticate(req.get('access-token'), req.get('UUID'));
    next();
  } catch (e) {
    res.json({ code: e.code, time: Date.now() });
  }
};
const notFound = (req, res) => res.status(404).json({ code: 4000077, time: Date.now() });
const truthy = (v) => v === true || v === 'true' || v === '1';

function sendFile(res, id) {
  const f = db.files.get(id);
  if (!f) return res.status(404).json({ code: 4000077, time: Date.now() });
  res.type(f.mimeType || 'application/octet-stream');
  res.set('Content-Length', String(f.size));
  res.sendFile(f.path);
}
function findRoom(user, id, code) {
  const room = db.rooms.find((r) => r._id === id);
  check(store.sameOrg(user, room) && room.users.includes(user._id), code);
  return room;
}
function roomUsers(user, ids, code) {
  const list = (Array.isArray(ids) ? ids : String(ids || '').split(',')).map((s) => String(s).trim()).filter(Boolean);
  const users = list.map(store.userById);
  check(users.every((u) => store.sameOrg(user, u)), code);
  return users;
}
function createRoom(user, b, file) {
  const members = [user, ...roomUsers(user, b.users, 4000026)].filter((u, i, a) => a.indexOf(u) === i);
  const ids = members.map((u) => u._id).sort().join(',');
  if (truthy(b.useOld)) {
    const old = store.myRooms(user).find((r) => [...r.users].sort().join(',') === ids);
    if (old) return { room: roomOut(old) };
  }
  if (file) check(/^image\//.test(file.mimetype), 4000014);
  const room = {
    _id: store.newId(), organizationId: user.organizationId, description: '', created: Date.now(), owner: user._id,
    name: String(b.name || '').trim() || members.map((u) => u.name).join(', '), users: members.map((u) => u._id),
  };
  if (file) room.avatar = store.avatarFrom(store.saveUpload(file));
  db.rooms.push(room);
  sockets.emitToUsers(room.users, 'newuser', { roomID: '3-' + room._id, user: userOut(user) });
  return { room: roomOut(room) };
}
function updateRoom(user, b, file) {
  const room = findRoom(user, b.roomId, 4000012);
  check(String(b.name || '').trim(), 4000013);
  if (file) check(/^image\//.test(file.mimetype), 4000014);
  room.name = String(b.name).trim();
  if (b.description !== undefined) room.description = String(b.description);
  if (file) room.avatar = store.avatarFrom(store.saveUpload(file));
  sockets.emitToUsers(room.users, 'room_updated', { room: roomOut(room) });
  return { room: roomOut(room) };
}
function leave(room, users) {
  const ids = users.map((u) => u._id);
  room.users = room.users.filter((id) => !ids.includes(id));
  if (ids.includes(room.owner) && room.users.length) room.owner = room.users[0];
  for (const u of users) {
    db.history.delete(u._id + '|3-' + room._id);
    const left = { userID: u._id, roomID: '3-' + room._id, name: u.name };
    sockets.emitToUsers([...room.users, u._id], 'userleft', left);
  }
  if (!room.users.length) db.rooms.splice(db.rooms.indexOf(room), 1);
}

function appRoutes() {
  const r = express.Router();
  const userKinds = (user) => [
    ...store.orgUsers(user).map((u) => ({ ...userOut(u), type: 1 })),
    ...store.myGroups(user).map((g) => ({ ...groupOut(g), type: 2 })),
    ...store.myRooms(user).map((x) => ({ ...roomOut(x), type: 3 })),
  ].sort((a, b) => a.name.localeCompare(b.name));

  // sign in / sign up
  r.get('/test', h(() => undefined));
  r.post('/user/signin', h((req) => store.signIn(req.body, req.get('UUID'))));
  // Sends the activation code by "SMS" (logged): a pending code for the number is sent again.
  r.post('/user/sendsms', h((req) => {
    const org = store.findOrg(req.body.organizationId);
    check(org, 4000062);
    const phone = String(req.body.phoneNumber || '').trim();
    check(phone, 4000001);
    let a = db.activations.find((x) => x.organizationId === org._id && x.userid === phone);
    if (!a) {
      let code;
      do code = String(crypto.randomInt(100000, 1000000)); while (db.activations.some((x) => x.code === code));
      a = { code, organizationId: org._id, userid: phone };
      db.activations.push(a);
    }
    console.log('sms to ' + phone + ': ' + a.code);
  }));
  r.post('/user/verify', h((req) => {
    const i = db.activations.findIndex((a) => a.code === String(req.body.activationCode || ''));
    check(i >= 0, 4000064);
    const a = db.activations.splice(i, 1)[0];
    check(!store.isDeviceBlocked(req.get('UUID')), 4000061);
    let user = db.users.find((u) => u.organizationId === a.organizationId && u.userid === a.userid);
    if (!user) {
      user = { _id: store.newId(), organizationId: a.organizationId, userid: a.userid, name: '', description: '',
        created: Date.now(), muted: [], blocked: [], pushTokens: {} };
      db.users.push(user);
    }
    return { newToken: store.issueToken(user, req.get('UUID')), user: userOut(user, true) };
  }));
  r.get('/file/:fileId', (req, res) => sendFile(res, req.params.fileId));

  r.use(auth);
  r.post('/user/finish', h((req) => {
    const b = req.body;
    check(String(b.name || '').trim(), 4000065);
    const hash = String(b.sha1Password || b.password || '').toLowerCase();
    check(/^[0-9a-f]{40}$/.test(hash), 4000066);
    check(store.secretOk(b.secret), 4000004);
    check(!req.user.passwordHash, 4000063);
    Object.assign(req.user, { name: String(b.name).trim(), passwordHash: hash });
  }));
  r.post('/user/signout', h((req) => {
    const token = req.get('access-token');
    db.tokens.delete(token);
    delete req.user.pushTokens[req.get('UUID')];
    setImmediate(() => sockets.disconnectToken(token));
  }));
  r.post('/user/pushtoken', h((req) => {
    check(req.body.pushToken, 4000031);
    req.user.pushTokens[req.get('UUID') || ''] = String(req.body.pushToken);
  }));
  r.post('/user/update', upload, h((req) => {
    check(String(req.body.name || '').trim(), 4000008);
    if (req.file) check(/^image\//.test(req.file.mimetype), 4000009);
    req.user.name = String(req.body.name).trim();
    if (req.body.description !== undefined) req.user.description = String(req.body.description);
    if (req.file) req.user.avatar = store.avatarFrom(store.saveUpload(req.file));
    return { user: userOut(req.user, true) };
  }));

  // users
  r.get('/user/detail/:userId', h((req) => {
    const u = store.userById(req.params.userId);
    check(store.sameOrg(req.user, u), 4000017);
    return { user: userOut(u, u === req.user) };
  }));
  r.get('/user/list/:page', h((req) => ({ list: paginate(store.orgUsers(req.user), req.params.page).map((u) => userOut(u)) })));
  r.get('/user/search/:page', h((req) => ({
    list: paginate(store.orgUsers(req.user).filter((u) => matches(req.query.keyword, u.name, u.userid)), req.params.page).map((u) => userOut(u)),
  })));
  r.get('/user/all/:page', h((req) => ({ list: paginate(userKinds(req.user), req.params.page) })));
  r.get('/user/all/search/:page', h((req) => ({
    list: paginate(userKinds(req.user).filter((x) => matches(req.query.keyword, x.name, x.userid)), req.params.page),
  })));
  r.post('/user/mute', h((req) => {
    const { action, target } = req.body;
    check(['mute', 'unmute'].includes(action) && target, 4000058);
    const u = req.user;
    u.muted = u.muted.filter((id) => id !== target);
    if (action === 'mute') u.muted.push(String(target));
  }));
  r.post('/user/block', h((req) => {
    const { action, target } = req.body;
    const other = store.userById(target);
    check(['block', 'unblock'].includes(action) && store.sameOrg(req.user, other) && other !== req.user, 4000059);
    const u = req.user;
    u.blocked = u.blocked.filter((id) => id !== target);
    if (action === 'block') u.blocked.push(other._id);
  }));
  r.get('/user/muted', h((req) => {
    const m = req.user.muted;
    const ok = (x) => store.sameOrg(req.user, x) && m.includes(x._id);
    return {
      users: db.users.filter(ok).map((u) => userOut(u)),
      groups: db.groups.filter(ok).map(groupOut),
      rooms: db.rooms.filter(ok).map(roomOut),
    };
  }));
  r.get('/user/blocked', h((req) => ({ list: req.user.blocked.map(store.userById).filter(Boolean).map((u) => userOut(u)) })));

  // history
  r.get('/user/history/:page', h((req) => ({ list: store.recentList(req.user, req.params.page) })));
  r.post('/user/history/read', h((req) => {
    const room = store.parseRoomId(req.user, req.body.roomID);
    check(room, 4000019);
    const hist = db.history.get(req.user._id + '|' + room.key);
    if (hist) hist.unreadCount = 0;
  }));

  // groups
  const findGroup = (user, id) => {
    const g = db.groups.find((x) => x._id === id);
    check(store.sameOrg(user, g) && g.users.includes(user._id), 4000018);
    return g;
  };
  r.get('/group/list/:page', h((req) => ({ list: paginate(store.myGroups(req.user), req.params.page).map(groupOut) })));
  r.get('/group/search/:page', h((req) => ({
    list: paginate(store.myGroups(req.user).filter((g) => matches(req.query.keyword, g.name)), req.params.page).map(groupOut),
  })));
  r.get('/group/detail/:groupId', h((req) => ({ group: groupOut(findGroup(req.user, req.params.groupId)) })));
  r.get('/group/users/:groupId/:page', h((req) => {
    const g = findGroup(req.user, req.params.groupId);
    const users = g.users.map(store.userById).filter(Boolean).sort((a, b) => a.name.localeCompare(b.name));
    return { list: paginate(users, req.params.page).map((u) => userOut(u)), count: users.length };
  }));

  // rooms
  r.get('/room/list/:page', h((req) => ({ list: paginate(store.myRooms(req.user), req.params.page).map(roomOut) })));
  r.get('/room/search/:page', h((req) => ({
    list: paginate(store.myRooms(req.user).filter((x) => matches(req.query.keyword, x.name)), req.params.page).map(roomOut),
  })));
  r.get('/room/detail/:roomId', h((req) => ({ room: roomOut(findRoom(req.user, req.params.roomId, 4000019)) })));
  r.get('/room/users/:roomId/:page', h((req) => {
    const room = findRoom(req.user, req.params.roomId, 4000019);
    const users = room.users.map(store.userById).filter(Boolean).sort((a, b) => a.name.localeCompare(b.name));
    return { list: paginate(users, req.params.page).map((u) => userOut(u)), count: users.length };
  }));
  r.post('/room/new', upload, h((req) => createRoom(req.user, req.body, req.file)));
  r.post('/room/update', upload, h((req) => updateRoom(req.user, req.body, req.file)));
  r.post('/room/leave', h((req) => { leave(findRoom(req.user, req.body.roomId, 4000015), [req.user]); }));
  r.post('/room/users/add', h((req) => {
    const room = findRoom(req.user, req.body.roomId, 4000025);
    const users = roomUsers(req.user, req.body.users, 4000026).filter((u) => !room.users.includes(u._id));
    for (const u of users) {
      room.users.push(u._id);
      sockets.emitToUsers(room.users, 'newuser', { roomID: '3-' + room._id, user: userOut(u) });
    }
    return { room: roomOut(room) };
  }));
  r.post('/room/users/remove', h((req) => {
    const room = findRoom(req.user, req.body.roomId, 4000027);
    const users = roomUsers(req.user, req.body.users, 4000028);
    check(users.every((u) => room.users.includes(u._id)), 4000028);
    leave(room, users);
    return { room: roomOut(room) };
  }));

  // messages
  r.post('/message/send', h((req) => {
    const { msg, members } = store.addMessage(req.user, req.body);
    sockets.deliverMessage(msg, members);
    return { message: store.messageOut(msg, req.user._id) };
  }));
  r.get('/message/list/:roomId/:lastMessageId/:direction', h((req) => ({
    messages: store.listMessages(req.user, req.params.roomId, req.params.lastMessageId, req.params.direction),
  })));
  r.get('/message/search', h((req) => ({ messages: store.searchMessages(req.user, req.query.keyword, req.query.page) })));
  r.post('/message/favorite/add', h((req) => {
    const id = req.body.messageId;
    check(id, 4000020);
    check(store.accessibleMessage(req.user, id), 4000021);
    check(!db.favorites.some((f) => f.userId === req.user._id && f.messageId === id), 4000022);
    db.favorites.push({ _id: store.newId(), userId: req.user._id, messageId: id, created: Date.now() });
  }));
  r.post('/message/favorite/remove', h((req) => {
    const id = req.body.messageId;
    check(id, 4000023);
    const i = db.favorites.findIndex((f) => f.userId === req.user._id && f.messageId === id);
    check(i >= 0, 4000024);
    db.favorites.splice(i, 1);
  }));
  r.get('/message/favorite/list/:page', h((req) => {
    const mine = db.favorites.filter((f) => f.userId === req.user._id && store.accessibleMessage(req.user, f.messageId)).reverse();
    return {
      favorites: paginate(mine, req.params.page).map((f) => ({
        _id: f._id, created: f.created, messageId: f.messageId,
        messageModel: store.messageOut(store.accessibleMessage(req.user, f.messageId), req.user._id),
      })),
    };
  }));
  r.get('/stickers', h((req) => {
    const base = req.protocol + '://' + req.get('host') + req.baseUrl + '/file/';
    return {
      stickers: db.stickers.map((set) => ({
        name: set.name, mainPic: base + set.list[0].fileId,
        list: set.list.map((s) => ({ name: s.name, fullPic: base + s.fileId, smallPic: base + s.fileId })),
      })),
    };
  }));

  // files
  r.post('/file/upload', upload, h((req) => {
    const f = store.fileOut(store.saveUpload(req.file));
    return /^image\//.test(f.mimeType) ? { file: f, thumb: f } : { file: f };
  }));
  r.use(notFound);
  return r;
}

// The SDK's API: header "apikey" names the organization; every call but signin also needs the
// "access-token" from signin.
function sdkRoutes() {
  const r = express.Router();
  r.use((req, res, next) => {
    req.org = db.organizations.find((o) => o.apiKey === req.get('apikey'));
    if (!req.org) return res.json({ code: 4000005, time: Date.now() });
    next();
  });
  r.post('/user/signin', h((req) => {
    const b = req.body;
    check(b.username, 4000001);
    check(b.password, 4000002);
    check(store.findOrg(b.organization) === req.org, 4000005);
    const user = db.users.find((u) => u.organizationId === req.org._id && u.userid === b.username);
    check(user && store.passwordOk(user, b.password), 4000006);
    const token = store.issueToken(user, ''); // the SDK reads it as "access-token"
    return { newToken: token, 'access-token': token, user: userOut(user) };
  }));
  r.use(auth);
  r.post('/message/send', h((req) => {
    const b = req.body;
    const targetType = Number(b.targetType || 1);
    let roomID;
    if (targetType === 1) {
      const u = db.users.find((x) => x.organizationId === req.user.organizationId && (x.userid === b.target || x._id === b.target));
      check(u && u !== req.user, 4000029);
      roomID = store.privateRoomId(req.user, u);
    } else roomID = targetType + '-' + b.target;
    const f = b.file && b.file.file;
    const file = f ? { file: { id: f.id, name: f.name, size: String(f.size), mimeType: f.mimeType } } : null;
    if (file && b.file.thumb) file.thumb = { ...b.file.thumb, size: String(b.file.thumb.size) };
    const { msg, members } = store.addMessage(req.user, { roomID, message: b.message, type: Number(b.messageType || 1), file });
    sockets.deliverMessage(msg, members);
    return { message: store.messageOut(msg, req.user._id) };
  }));
  r.get('/message/list/:roomId/:lastMessageId/:direction', h((req) => ({
    messages: store.listMessages(req.user, req.params.roomId, req.params.lastMessageId, req.params.direction),
  })));
  r.post('/file/upload', upload, h((req) => {
    const f = store.saveUpload(req.file);
    return { file: { fileId: f.id, name: f.name, size: f.size, mimeType: f.mimeType } };
  }));
  r.get('/file/download/:fileId', (req, res) => sendFile(res, req.params.fileId));
  r.use(notFound);
  return r;
}

module.exports = { appRoutes, sdkRoutes };
