// Stands in for the chat backend's data layer: organizations, users (SHA1 password hashes), groups,
// rooms, messages, files (in a temp dir), favourites, mute and block lists, push tokens, recent
// history and access tokens, all in memory, seeded from data.json.
'use strict';
const crypto = require('crypto');
const fs = require('fs');
const os = require('os');
const path = require('path');

const PAGE_SIZE = 20;
const TOKEN_TTL = Number(process.env.TOKEN_TTL_MS || 24 * 3600 * 1000);
// The salts of the time-based sign-in secret SHA1(salt + floor(time / 10000)).
const SECRET_SALTS = (process.env.SECRET_SALTS || 'SECRET_SALT_PLACEHOLDER,YOUR_SECRET_SALT').split(',');
// The salt of the stored password hash SHA1(password + salt), used when a plain password comes in.
const PASSWORD_SALT = process.env.PASSWORD_SALT || 'YOUR_SECRET_SALT';
// The key the app encrypts text messages with (AES-CBC, random IV before the cipher text, Base64),
// so that a search can match the plain text.
const MESSAGE_KEY = Buffer.from(process.env.MESSAGE_KEY || 'EnterpriseChat16', 'utf8');

const sha1 = (s) => crypto.createHash('sha1').update(String(s), 'utf8').digest('hex');
const newId = () => crypto.randomBytes(12).toString('hex');
const fileDir = fs.mkdtempSync(path.join(os.tmpdir(), 'chat-stub-files-'));

const db = {
  organizations: [], users: [], groups: [], rooms: [], messages: [], favorites: [], activations: [],
  stickers: [], files: new Map(), tokens: new Map(), history: new Map(),
};
let isOnline = () => false;

class ApiError extends Error {
  constructor(code) { super('code ' + code); this.code = code; }
}
const check = (cond, code) => { if (!cond) throw new ApiError(code); };

function load(file) {
  const seed = JSON.parse(fs.readFileSync(file, 'utf8'));
  db.organizations = seed.organizations.map((o) => ({ blockedDevices: [], ...o }));
  db.users = seed.users.map((u) => ({ muted: [], blocked: [], pushTokens: {}, description: '', ...u }));
  db.groups = seed.groups.map((g) => ({ ...g, users: [...g.users] }));
  db.rooms = seed.rooms.map((r) => ({ ...r, users: [...r.users] }));
  db.activations = seed.activations || [];
  db.stickers = (seed.stickers || []).map((set) => ({
    name: set.name,
    list: set.list.map((s) => ({ name: s.name, fileId: saveBuffer(Buffer.from(s.png, 'base64'), s.name + '.png', 'image/png') })),
  }));
}

// Re-reads the groups and blocked devices from the data file; returns who lost which groups and
// which device UUIDs became blocked, so the sockets can be told.
function reload(file) {
  const seed = JSON.parse(fs.readFileSync(file, 'utf8'));
  const removed = new Map();
  for (const g of seed.groups) {
    const old = db.groups.find((x) => x._id === g._id);
    if (old) {
      for (const u of old.users) if (!g.users.includes(u)) removed.set(u, [...(removed.get(u) || []), g._id]);
      Object.assign(old, g, { users: [...g.users] });
    } else db.groups.push({ ...g, users: [...g.users] });
  }
  const before = new Set(db.organizations.flatMap((o) => o.blockedDevices));
  for (const o of seed.organizations) {
    const org = db.organizations.find((x) => x._id === o._id);
    if (org) org.blockedDevices = [...(o.blockedDevices || [])];
  }
  const blocked = db.organizations.flatMap((o) => o.blockedDevices).filter((d) => !before.has(d));
  return { removed, blocked };
}

// ---- files
function saveBuffer(buf, name, mimeType) {
  const id = newId();
  const p = path.join(fileDir, id);
  fs.writeFileSync(p, buf);
  db.files.set(id, { id, path: p, name, mimeType, size: buf.length, created: Date.now() });
  return id;
}
function saveUpload(f) { // a multer file
  check(f, 4000069);
  const id = newId();
  db.files.set(id, { id, path: f.path, name: f.originalname, mimeType: f.mimetype, size: f.size, created: Date.now() });
  return db.files.get(id);
}
const fileOut = (f) => ({ id: f.id, name: f.name, size: String(f.size), mimeType: f.mimeType });
const imageOut = (f) => ({ nameOnServer: f.id, size: f.size, originalName: f.name, mimeType: f.mimeType });
const avatarFrom = (f) => ({ picture: imageOut(f), thumbnail: imageOut(f) });

// ---- lookups
const userById = (id) => db.users.find((u) => u._id === id);
const orgOf = (user) => db.organizations.find((o) => o._id === user.organizationId);
const sameOrg = (user, x) => x && x.organizationId === user.organizationId;
const isDeviceBlocked = (uuid) => !!uuid && db.organizations.some((o) => o.blockedDevices.includes(uuid));

function userOut(u, withLists) {
  const out = {
    _id: u._id, organizationId: u.organizationId, userid: u.userid, name: u.name, description: u.description,
    created: u.created, status: 1, onlineStatus: isOnline(u._id) ? 1 : 0, avatar: u.avatar || null,
  };
  if (withLists) { out.muted = [...u.muted]; out.blocked = [...u.blocked]; }
  return out;
}
function groupOut(g) {
  return {
    _id: g._id, organizationId: g.organizationId, name: g.name, description: g.description || '', created: g.created,
    avatar: g.avatar || null, usersCount: g.users.length,
    userModels: g.users.slice(0, 4).map(userById).filter(Boolean).map((u) => userOut(u)),
  };
}
const roomOut = (r) => ({ ...groupOut(r), owner: r.owner });

// ---- sign in, tokens
function secretOk(secret) {
  if (!secret) return false;
  const w = Math.floor(Date.now() / 10000);
  for (const salt of SECRET_SALTS) {
    for (let d = -3; d <= 1; d++) if (sha1(salt + (w + d)) === String(secret).toLowerCase()) return true;
  }
  return false;
}
function passwordOk(user, password) {
  const p = String(password || '').toLowerCase();
  return !!user.passwordHash && (p === user.passwordHash || sha1(password + PASSWORD_SALT) === user.passwordHash);
}
function findOrg(nameOrId) {
  const n = String(nameOrId || '').toLowerCase();
  return db.organizations.find((o) => o._id === nameOrId || o.name.toLowerCase() === n);
}
function issueToken(user, uuid, pushToken) {
  const token = crypto.randomBytes(24).toString('hex');
  db.tokens.set(token, { userId: user._id, uuid: uuid || '', created: Date.now() });
  if (pushToken && uuid) user.pushTokens[uuid] = pushToken;
  return token;
}
function signIn(b, uuid) {
  check(b.userid, 4000001);
  check(b.password, 4000002);
  check(b.organizationid, 4000003);
  check(secretOk(b.secret), 4000004);
  const org = findOrg(b.organizationid);
  check(org, 4000005);
  const user = db.users.find((u) => u.organizationId === org._id && u.userid === b.userid);
  check(user && passwordOk(user, b.password), 4000006);
  const device = b.UUID || uuid;
  check(!isDeviceBlocked(device), 4000061);
  return { newToken: issueToken(user, device, b.pushToken), user: userOut(user, true) };
}
// The user of a valid token; throws 4000007 for a missing, unknown or expired token.
function authenticate(token, uuid) {
  const t = db.tokens.get(token || '');
  if (t && Date.now() - t.created > TOKEN_TTL) db.tokens.delete(token);
  const user = t && userById(t.userId);
  check(user && Date.now() - t.created <= TOKEN_TTL, 4000007);
  check(!isDeviceBlocked(uuid) && !(uuid && t.uuid && uuid !== t.uuid), 4000061);
  return user;
}

// ---- rooms: "1-<userId>-<userId>" (1:1), "2-<groupId>", "3-<roomId>"
function parseRoomId(user, roomID) {
  const parts = String(roomID || '').split('-');
  const type = Number(parts[0]);
  if (type === 1 && parts.length === 3) {
    const a = userById(parts[1]); const b = userById(parts[2]);
    if (!a || !b || a === b || !sameOrg(user, a) || !sameOrg(user, b)) return null;
    if (user._id !== a._id && user._id !== b._id) return null;
    const target = user._id === a._id ? b : a;
    return { type, key: '1-' + [a._id, b._id].sort().join('-'), members: [a._id, b._id], target };
  }
  if (type === 2 && parts.length === 2) {
    const group = db.groups.find((g) => g._id === parts[1]);
    if (!sameOrg(user, group) || !group.users.includes(user._id)) return null;
    return { type, key: roomID, members: group.users, group };
  }
  if (type === 3 && parts.length === 2) {
    const room = db.rooms.find((r) => r._id === parts[1]);
    if (!sameOrg(user, room) || !room.users.includes(user._id)) return null;
    return { type, key: roomID, members: room.users, room };
  }
  return null;
}
// The app's own 1:1 id: the earlier-created user's id first.
function privateRoomId(a, b) {
  const [x, y] = [a, b].sort((p, q) => (p.created - q.created) || (p._id < q._id ? -1 : 1));
  return '1-' + x._id + '-' + y._id;
}

// ---- messages
function messageOut(m, viewerId) {
  const sender = userById(m.userId);
  const out = {
    _id: m._id, localID: m.localID, roomID: m.roomID, userID: m.userId, user: sender ? userOut(sender) : null,
    message: m.message, type: m.type, created: m.created, deleted: m.deleted, file: m.file || null,
    location: m.location || null, attributes: m.attributes || null,
    seenBy: m.seenBy.map((s) => ({ user: userOut(userById(s.userId)), at: s.at })),
    isFavorite: db.favorites.some((f) => f.userId === viewerId && f.messageId === m._id) ? 1 : 0,
  };
  const [type, id] = m.roomID.split('-');
  if (type === '2') { const g = db.groups.find((x) => x._id === id); if (g) out.group = groupOut(g); }
  if (type === '3') { const r = db.rooms.find((x) => x._id === id); if (r) out.room = roomOut(r); }
  return out;
}
// Stores a message from user; returns { msg, members } for delivery.
function addMessage(user, b) {
  check(b.roomID, 4000070);
  check(b.type !== undefined && b.type !== null && b.type !== '', 4000072);
  const type = Number(b.type);
  check(type !== 1 || b.message, 4000073);
  check(type !== 3 || (b.location && b.location.lat !== undefined), 4000074);
  const room = parseRoomId(user, b.roomID);
  check(room, 4000056);
  check(!(room.target && room.target.blocked.includes(user._id)), 4000060);
  const msg = {
    _id: newId(), roomID: b.roomID, key: room.key, userId: user._id, message: b.message == null ? '' : String(b.message),
    type, localID: b.localID || '', created: Date.now(), deleted: 0, file: b.file || null,
    location: b.location || null, attributes: b.attributes || null, seenBy: [],
  };
  db.messages.push(msg);
  for (const memberId of room.members) {
    const hk = memberId + '|' + room.key;
    const h = db.history.get(hk) || { userId: memberId, key: room.key, unreadCount: 0 };
    Object.assign(h, { roomID: msg.roomID, chatType: room.type, lastUpdate: msg.created, lastMessageId: msg._id });
    if (room.target) h.targetId = room.members.find((x) => x !== memberId);
    if (memberId !== user._id) h.unreadCount += 1;
    db.history.set(hk, h);
  }
  return { msg, members: room.members };
}
// direction "old": the page before lastId ("0": the newest page); "new": all after lastId;
// "allto": lastId and everything after it. Newest first: the app pages on from the last one and
// takes a page shorter than MESSAGE_PAGE as the end of the history.
const MESSAGE_PAGE = 50;
function listMessages(user, roomID, lastId, direction) {
  const room = parseRoomId(user, roomID);
  check(room && ['old', 'new', 'allto'].includes(direction), 4000068);
  const all = db.messages.filter((m) => m.key === room.key);
  const i = all.findIndex((m) => m._id === lastId);
  let list;
  if (lastId === '0' || i < 0) list = direction === 'old' && lastId !== '0' ? [] : all.slice(-MESSAGE_PAGE);
  else if (direction === 'old') list = all.slice(Math.max(0, i - MESSAGE_PAGE), i);
  else if (direction === 'new') list = all.slice(i + 1);
  else list = all.slice(i);
  return list.reverse().map((m) => messageOut(m, user._id));
}
function accessibleMessage(user, id) {
  const m = db.messages.find((x) => x._id === id);
  return m && parseRoomId(user, m.roomID) ? m : null;
}
// Text that is not the app's cipher text (e.g. sent unencrypted) is matched as it is.
function decrypt(text) {
  try {
    const buf = Buffer.from(text, 'base64');
    if (buf.length <= 16 || (buf.length - 16) % 16) return text;
    const d = crypto.createDecipheriv('aes-' + MESSAGE_KEY.length * 8 + '-cbc', MESSAGE_KEY, buf.subarray(0, 16));
    return Buffer.concat([d.update(buf.subarray(16)), d.final()]).toString('utf8');
  } catch (e) {
    return text;
  }
}
function searchMessages(user, keyword, page) {
  const [text, scope] = String(keyword || '').split('RoomIDSEP');
  const t = text.toLowerCase();
  let keys = null;
  if (scope && scope !== user._id) {
    const other = userById(scope);
    const ids = other ? [privateRoomId(user, other)] : ['2-' + scope, '3-' + scope];
    keys = ids.map((id) => parseRoomId(user, id)).filter(Boolean).map((r) => r.key);
  }
  const found = db.messages.filter((m) => !m.deleted && m.type === 1 && decrypt(m.message).toLowerCase().includes(t)
    && (keys ? keys.includes(m.key) : parseRoomId(user, m.roomID)));
  return paginate(found.reverse(), page).map((m) => messageOut(m, user._id));
}

// ---- lists
function paginate(list, page) {
  if (page === 'all') return list;
  const p = Math.max(1, parseInt(page, 10) || 1);
  return list.slice((p - 1) * PAGE_SIZE, p * PAGE_SIZE);
}
const matches = (keyword, ...fields) => {
  const k = String(keyword || '').toLowerCase();
  return fields.some((f) => String(f || '').toLowerCase().includes(k));
};
const byName = (a, b) => a.name.localeCompare(b.name);
const orgUsers = (user) => db.users.filter((u) => u.organizationId === user.organizationId && u._id !== user._id && u.name).sort(byName);
const myGroups = (user) => db.groups.filter((g) => g.organizationId === user.organizationId && g.users.includes(user._id)).sort(byName);
const myRooms = (user) => db.rooms.filter((r) => r.organizationId === user.organizationId && r.users.includes(user._id)).sort(byName);

function recentList(user, page) {
  const list = [...db.history.values()].filter((h) => h.userId === user._id)
    .map((h) => ({ h, room: parseRoomId(user, h.roomID) })).filter((x) => x.room)
    .sort((a, b) => b.h.lastUpdate - a.h.lastUpdate);
  return paginate(list, page).map(({ h, room }) => {
    const last = db.messages.find((m) => m._id === h.lastMessageId);
    return {
      _id: h.key, chatType: h.chatType, roomID: h.roomID, chatId: (room.target || room.group || room.room)._id, lastUpdate: h.lastUpdate, unreadCount: h.unreadCount,
      user: room.target ? userOut(room.target) : null, group: room.group ? groupOut(room.group) : null,
      room: room.room ? roomOut(room.room) : null, lastMessage: last ? messageOut(last, user._id) : null,
    };
  });
}

module.exports = {
  PAGE_SIZE, db, fileDir, ApiError, check, sha1, newId, load, reload, saveUpload, fileOut, avatarFrom,
  userById, orgOf, sameOrg, isDeviceBlocked, userOut, groupOut, roomOut, findOrg, secretOk, passwordOk, issueToken,
  signIn, authenticate, parseRoomId, privateRoomId, messageOut, addMessage, listMessages, accessibleMessage,
  searchMessages, paginate, matches, orgUsers, myGroups, myRooms, recentList,
  setOnlineCheck: (fn) => { isOnline = fn; },
};
