// Stand-in for the video rooms' signaling server (the real one can't be had): a socket.io 2 server on
// loopback, plain and over TLS. It acks every message with what it received and relays the message to
// the other clients as a notification. Two messages act on the sender's connection: "dropMe" cuts its
// transport (the client reconnects by itself) and "kickMe" disconnects it from the server side.
// Usage: node server.js <pkcs12 file> <passphrase>; prints "ws <port>" and "wss <port>" when listening.
const fs = require('fs');
const http = require('http');
const https = require('https');
const io = require('socket.io');

function serve(server, name) {
  io(server, { transports: ['websocket'] }).on('connection', (socket) => {
    socket.use((packet, next) => {
      const event = packet[0];
      const args = packet.slice(1);
      const ack = typeof args[args.length - 1] === 'function' ? args.pop() : null;
      if (event === 'dropMe') return socket.conn.transport.socket.terminate();
      if (event === 'kickMe') return socket.disconnect(true);
      if (ack) ack({ event: event, received: args });
      socket.broadcast.emit(event, ...args);
      next();
    });
  });
  server.listen(0, '127.0.0.1', () => console.log(name + ' ' + server.address().port));
}

serve(http.createServer(), 'ws');
serve(https.createServer({ pfx: fs.readFileSync(process.argv[2]), passphrase: process.argv[3] }), 'wss');
