// Stands in for the chat backend's realtime (socket.io 2.x) server: authenticates each connection
// by its query "token" and "UUID", delivers messages to the room members' sockets, relays typing,
// read receipts ("openMessage") and deletes, and relays call signalling between two users.
'use strict';
const crypto = require('crypto');
const store = require('./store');

const RING_TIMEOUT = Number(process.env.RING_TIMEOUT_MS || 60000);
const userSockets = new Map(); // userId -> Set of sockets
const calls = new Map(); // callId -> { id, caller, callee, mediaType, mibevoToken, state, timer }

const socketsOf = (userId) => userSockets.get(userId) || new Set();
store.setOnlineCheck((userId) => socketsOf(userId).size > 0);

// payload may be a function of the receiving user's id (e.g. per-viewer message fields).
function emitToUsers(userIds, event, payload, except) {
  for (const id of new Set(userIds)) {
    for (const s of socketsOf(id)) {
      if (s !== except) s.emit(event, typeof payload === 'function' ? payload(id) : payload);
    }
  }
}
function disconnectToken(token) {
  for (const set of userSockets.values()) for (const s of set) if (s.token === token) s.disconnect(true);
}
function deviceBlocked(uuid) {
  for (const set of userSockets.values()) {
    for (const s of set) if (s.uuid === uuid) { s.emit('device_blocked', { UUID: uuid }); s.disconnect(true); }
  }
}
function deliverMessage(msg, members) {
  emitToUsers(members, 'newmessage', (id) => store.messageOut(msg, id));
}

// ---- calls
const findCall = (pred) => [...calls.values()].find(pred);
function endCall(call) {
  clearTimeout(call.timer);
  calls.delete(call.id);
}
const ringing = (userId) => findCall((c) => c.state === 'ringing' && (c.caller === userId || c.callee === userId));
const callRequestOut = (call) => ({ user: store.userOut(store.userById(call.caller)), mediaType: call.mediaType, mibevoToken: call.mibevoToken });

function onCallRequest(socket, user, d) {
  const callee = store.userById(d.userId);
  if (!callee || callee === user || !store.sameOrg(user, callee)) return socket.emit('socketerror', { code: 4000053 });
  const mediaType = Number(d.mediaType);
  if (mediaType !== 1 && mediaType !== 2) return socket.emit('socketerror', { code: 4000054 });
  // A callee with no socket but a push token is woken by a call push (sent by the host) and rings.
  if (socketsOf(callee._id).size === 0 && !Object.keys(callee.pushTokens).length) return socket.emit('call_failed', { failedType: 1 });
  if (ringing(callee._id) || callee.blocked.includes(user._id)) {
    return socket.emit('call_failed', { failedType: callee.blocked.includes(user._id) ? 3 : 2 });
  }
  const pair = [user._id, callee._id];
  for (const c of [...calls.values()]) if (c.caller === user._id || (pair.includes(c.caller) && pair.includes(c.callee))) endCall(c);
  const call = {
    id: store.newId(), caller: user._id, callee: callee._id, mediaType, state: 'ringing',
    mibevoToken: crypto.randomBytes(16).toString('hex'),
  };
  call.timer = setTimeout(() => { // nobody answered
    endCall(call);
    emitToUsers([call.caller], 'call_failed', { failedType: 1 });
    emitToUsers([call.callee], 'call_cancel', { user: store.userOut(user) });
  }, RING_TIMEOUT);
  calls.set(call.id, call);
  emitToUsers([callee._id], 'call_request', callRequestOut(call));
}
function onCallAnswer(socket, user, d) {
  const call = findCall((c) => c.state === 'ringing' && c.caller === d.userId && c.callee === user._id);
  if (!call) return socket.emit('socketerror', { code: 4000053 });
  clearTimeout(call.timer);
  call.state = 'active';
  emitToUsers([call.caller], 'call_answer', { user: store.userOut(user), mediaType: call.mediaType, mibevoToken: call.mibevoToken });
  emitToUsers([user._id], 'call_reject_mine', {}, socket);
}
function onCallReject(socket, user, d) {
  const rejectType = Number(d.rejectType);
  if (![1, 2, 3].includes(rejectType)) return socket.emit('socketerror', { code: 4000055 });
  const call = findCall((c) => c.state === 'ringing' && c.caller === d.userId && c.callee === user._id);
  if (!call) return socket.emit('socketerror', { code: 4000053 });
  endCall(call);
  emitToUsers([call.caller], 'call_failed', { failedType: rejectType });
  emitToUsers([user._id], 'call_reject_mine', {}, socket);
}
function onCallCancel(socket, user, d) {
  const mine = (c) => c.caller === user._id && c.callee === d.userId;
  const call = findCall((c) => mine(c) && c.state === 'ringing') || findCall(mine);
  if (!call) return;
  endCall(call);
  emitToUsers([call.callee], call.state === 'ringing' ? 'call_cancel' : 'call_close', { user: store.userOut(user) });
}
function onCallClose(socket, user, d) {
  const call = findCall((c) => c.state === 'active' && ((c.caller === user._id && c.callee === d.userId) || (c.callee === user._id && c.caller === d.userId)));
  if (!call) return;
  endCall(call);
  emitToUsers([d.userId], 'call_close', { user: store.userOut(user) });
}
function dropRinging(user) { // the user's last socket went away
  const call = ringing(user._id);
  if (!call) return;
  endCall(call);
  if (call.caller === user._id) emitToUsers([call.callee], 'call_cancel', { user: store.userOut(user) });
  else emitToUsers([call.caller], 'call_failed', { failedType: 1 });
}

// ---- chat
function onSendMessage(socket, user, d) {
  const { msg, members } = store.addMessage(user, d);
  deliverMessage(msg, members);
}
function onTyping(socket, user, d) {
  const room = store.parseRoomId(user, d.roomID);
  if (!room) return socket.emit('nopermission', { roomID: d.roomID });
  const type = Number(d.type) === 1 ? 1 : 0;
  socket.typingIn = type ? d.roomID : null;
  emitToUsers(room.members.filter((id) => id !== user._id), 'typing', { userID: user._id, userName: user.name, roomID: d.roomID, type });
}
function onOpenMessage(socket, user, d) {
  const m = store.accessibleMessage(user, d.messageID);
  if (!m) return socket.emit('socketerror', { code: 4000077 });
  if (m.userId === user._id || m.seenBy.some((s) => s.userId === user._id)) return;
  m.seenBy.push({ userId: user._id, at: Date.now() });
  const room = store.parseRoomId(user, m.roomID);
  emitToUsers(room.members, 'messagesupdated', (id) => [store.messageOut(m, id)]);
}
function onDeleteMessage(socket, user, d) {
  if (!d.messageID) return socket.emit('socketerror', { code: 4000075 });
  const m = store.accessibleMessage(user, d.messageID);
  if (!m || m.userId !== user._id) return socket.emit('nopermission', { messageID: d.messageID });
  m.deleted = Date.now();
  const room = store.parseRoomId(user, m.roomID);
  emitToUsers(room.members, 'messagesupdated', (id) => [store.messageOut(m, id)]);
}

const handlers = {
  sendMessage: onSendMessage, sendtyping: onTyping, openMessage: onOpenMessage, deleteMessage: onDeleteMessage,
  call_request: onCallRequest, call_answer: onCallAnswer, call_reject: onCallReject, call_cancel: onCallCancel,
  call_close: onCallClose, call_received: () => {},
};

function setup(io) {
  io.on('connection', (socket) => {
    const { token, UUID } = socket.handshake.query;
    let user;
    try {
      user = store.authenticate(token, UUID);
    } catch (e) {
      if (e.code === 4000061 && store.isDeviceBlocked(UUID)) socket.emit('device_blocked', { UUID });
      else socket.emit('socketerror', { code: e.code || 4000077 });
      socket.disconnect(true);
      return;
    }
    Object.assign(socket, { user, token, uuid: UUID });
    userSockets.set(user._id, socketsOf(user._id).add(socket));

    // A call that is still ringing for this user (e.g. the app woke up for it) is offered again.
    const call = findCall((c) => c.state === 'ringing' && c.callee === user._id);
    if (call) socket.emit('call_request', callRequestOut(call));

    for (const [event, fn] of Object.entries(handlers)) {
      socket.on(event, (data) => {
        try {
          fn(socket, user, data && typeof data === 'object' ? data : {});
        } catch (e) {
          if (!(e instanceof store.ApiError)) console.error(e);
          socket.emit('socketerror', { code: e.code || 4000077 });
        }
      });
    }

    socket.on('disconnect', () => {
      const set = socketsOf(user._id);
      set.delete(socket);
      if (socket.typingIn) {
        const room = store.parseRoomId(user, socket.typingIn);
        if (room) emitToUsers(room.members, 'userleft', { userID: user._id, roomID: socket.typingIn, name: user.name });
      }
      if (set.size === 0) {
        userSockets.delete(user._id);
        dropRinging(user);
      }
    });
  });
}

module.exports = { setup, emitToUsers, deliverMessage, disconnectToken, deviceBlocked };
