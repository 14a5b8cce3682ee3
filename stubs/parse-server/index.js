// Local stand-in for the hosted Parse service: parse-server from npm on PostgreSQL+PostGIS.
// Started by start.sh; serves http://localhost:1337/parse with the app's own app id / client key.
process.chdir(__dirname); // the fs files adapter stores under ./files relative to cwd
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // no ./logs/ files (read at require time); stdout goes to server.log
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'tiktalk-local-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://tiktalk:tiktalk@127.0.0.1:5432/tiktalk',
  serverURL: 'http://localhost:1337/parse',
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
  filesAdapter: new FSFilesAdapter(),
  allowClientClassCreation: true,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
}).then(() => console.log('parse-server listening on http://127.0.0.1:1337/parse'))
  .catch((e) => { console.error(e); process.exit(1); });
