// Stand-in for the app's realtime database: a local firebase-server on this machine, seeded from
// seed-data.json (or the file named second), speaking the database's own protocol and REST.
// Usage: node start.js [port] [data.json]; stops on SIGINT or SIGTERM.
const FirebaseServer = require('firebase-server');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 5005);
const dataFile = process.argv[3] || path.join(__dirname, 'seed-data.json');
const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));

// the name is sent to clients as the host to connect to, so it carries the port
const server = new FirebaseServer({ port, address: '127.0.0.1', rest: true }, `localhost:${port}`, data);
console.log(`database stand-in listening on localhost:${port}`);

function stop() {
  // close() waits for open sockets, so end them first
  server.wss.clients.forEach((client) => client.terminate());
  server.close().then(() => process.exit(0));
}
process.on('SIGINT', stop);
process.on('SIGTERM', stop);
