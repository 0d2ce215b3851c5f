// Stands in for the chat backend: one HTTP server on 127.0.0.1:$PORT (default 3000) with the REST
// API (api.js) and the socket.io 2.x realtime server (sockets.js), data seeded from data.json (or
// $DATA_FILE). SIGHUP re-reads the groups and blocked devices from the data file and tells the
// affected sockets (removed_from_group, device_blocked).
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
const socketIo = require('socket.io');
const store = require('./store');
const sockets = require('./sockets');
const { appRoutes, sdkRoutes } = require('./api');

const PORT = Number(process.env.PORT || 3000);
const DATA_FILE = process.env.DATA_FILE || path.join(__dirname, 'data.json');

store.load(DATA_FILE);

const app = express();
app.use(express.json({ limit: '5mb' }));
app.use(express.urlencoded({ extended: false }));
app.use('/api/v2', appRoutes());
app.use('/', sdkRoutes());

const server = http.createServer(app);
sockets.setup(socketIo(server));

process.on('SIGHUP', () => {
  try {
    const { removed, blocked } = store.reload(DATA_FILE);
    for (const [userId, groups] of removed) sockets.emitToUsers([userId], 'removed_from_group', { groups });
    blocked.forEach(sockets.deviceBlocked);
    console.log('reloaded ' + DATA_FILE);
  } catch (e) {
    console.error('reload failed: ' + e.message);
  }
});

for (const sig of ['SIGINT', 'SIGTERM']) {
  process.on(sig, () => {
    fs.rmSync(store.fileDir, { recursive: true, force: true }); // the uploaded files
    process.exit(0);
  });
}

server.listen(PORT, '127.0.0.1', () => console.log('server stand-in listening on http://127.0.0.1:' + PORT + '/'));
