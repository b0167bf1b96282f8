// Stand-in for the app's own weather/chart server (node, main and static URLs), which is not part of the code: charts as PNG, the main screen's page, settings backup and account JSON.
// Start: node stubs/server/server.js [port]   (default 8790, or env PORT; listens on 127.0.0.1 only; env STORE_FILE keeps what it is sent in a JSON file)
'use strict';
const http = require('http');
const zlib = require('zlib');
const url = require('url');
const fs = require('fs');

const port = Number(process.argv[2] || process.env.PORT || 8790);
const storeFile = process.env.STORE_FILE;
let store = { slots: {}, apiKeys: {}, credits: {} };
try { if (storeFile && fs.existsSync(storeFile)) store = Object.assign(store, JSON.parse(fs.readFileSync(storeFile, 'utf8'))); } catch (e) { console.error('store not read:', e.message); }
const save = () => { if (storeFile) fs.writeFileSync(storeFile, JSON.stringify(store, null, 1)); };
const requests = [];

// ---- CRC32 and PNG encoding (8-bit RGB, filter 0 on every row) ----
const crcTable = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
function crc32(buf) { let c = 0xffffffff; for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; }
function chunk(type, data) {
  const head = Buffer.alloc(8); head.writeUInt32BE(data.length, 0); head.write(type, 4, 'latin1');
  const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(Buffer.concat([head.subarray(4), data])), 0);
  return Buffer.concat([head, data, crc]);
}
function encodePng(w, h, raw) {
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

// ---- A deterministic "forecast" from position and time ----
function tempC(lat, lon, t) {
  const day = t / 864e5, doy = day % 365.25;
  const season = Math.cos(2 * Math.PI * (doy - 196) / 365.25) * (lat >= 0 ? 1 : -1);
  const solarHour = (((t / 36e5) + lon / 15) % 24 + 24) % 24;
  return 30 - 0.35 * Math.abs(lat) + season * (2 + 0.1 * Math.abs(lat))
    + 4 * Math.cos(2 * Math.PI * (solarHour - 15) / 24) + 3 * Math.sin(2 * Math.PI * day / 5 + lat * 0.1 + lon * 0.07);
}
function precipMm(lat, lon, t) {
  const day = t / 864e5;
  const v = Math.sin(2 * Math.PI * day / 3.3 + lon * 0.13) + 0.6 * Math.sin(2 * Math.PI * day / 0.9 + lat * 0.21) - 0.7;
  return v > 0 ? Math.round(v * 40) / 10 : 0;
}
function forecast(p) {
  let range = [0, 48];
  try { const v = (p.settings || {}).timeRangeHours, r = typeof v === 'string' ? JSON.parse(v) : v; if (r.length === 2 && Math.round(r[1]) > Math.round(r[0])) range = [Math.round(r[0]), Math.min(Math.round(r[1]), Math.round(r[0]) + 240)]; } catch (e) { /* default range */ }
  const start = Math.floor(Date.now() / 36e5) * 36e5, hours = [];
  for (let hr = range[0]; hr <= range[1]; hr++) {
    const t = start + hr * 36e5;
    hours.push({ hr, t: tempC(p.lat, p.lon, t), mm: precipMm(p.lat, p.lon, t) });
  }
  const now = tempC(p.lat, p.lon, Date.now());
  const maxT = Math.max(...hours.map(x => x.t)), maxMm = Math.max(...hours.map(x => x.mm));
  const alerts = [];
  if (maxT > 30) alerts.push(`Heat: up to ${fmtTemp(maxT, p.units)}`);
  if (maxMm >= 3.5) alerts.push(`Heavy rain: up to ${maxMm} mm/h`);
  return { start, hours, now, maxT, maxMm, alerts };
}
const fmtTemp = (c, units) => units === 'imperial' ? `${Math.round(c * 9 / 5 + 32)}°F` : `${Math.round(c)}°C`;

// Draws background, grid, precipitation bars and the temperature curve into a w×h RGB image.
function drawMeteogram(w, h, fc) {
  const stride = w * 3 + 1, raw = Buffer.alloc(stride * h);
  const set = (x, y, c) => { if (x >= 0 && y >= 0 && x < w && y < h) { const i = y * stride + 1 + x * 3; raw[i] = c[0]; raw[i + 1] = c[1]; raw[i + 2] = c[2]; } };
  const bg = [247, 249, 252], grid = [208, 215, 224], rain = [74, 144, 217], curve = [208, 49, 45];
  for (let y = 0; y < h; y++) for (let x = 0; x < w; x++) set(x, y, bg);
  const x0 = Math.round(w * 0.04), x1 = w - 1 - x0, y0 = Math.round(h * 0.06), y1 = h - 1 - y0;
  const n = fc.hours.length - 1, px = i => x0 + (x1 - x0) * i / n;
  const ts = fc.hours.map(x => x.t), lo = Math.floor(Math.min(...ts) / 5) * 5 - 5, hi = Math.ceil(Math.max(...ts) / 5) * 5 + 5;
  const py = t => y1 - (y1 - y0) * (t - lo) / (hi - lo);
  for (let t = lo; t <= hi; t += 5) for (let x = x0; x <= x1; x++) set(x, Math.round(py(t)), grid);
  fc.hours.forEach((hour, i) => { if (hour.hr % 6 === 0) for (let y = y0; y <= y1; y++) set(Math.round(px(i)), y, grid); });
  const barW = Math.max(1, Math.floor((x1 - x0) / n * 0.7)), mmScale = (y1 - y0) / 3 / Math.max(5, fc.maxMm);
  fc.hours.forEach((hour, i) => {
    const top = Math.round(y1 - hour.mm * mmScale), left = Math.round(px(i) - barW / 2);
    for (let y = top; y <= y1 && hour.mm > 0; y++) for (let x = left; x < left + barW; x++) set(x, y, rain);
  });
  const thick = Math.max(1, Math.round(h / 120));
  let prev = null;
  for (let x = x0; x <= x1; x++) {
    const f = (x - x0) / (x1 - x0) * n, i = Math.min(n - 1, Math.floor(f)), k = (1 - Math.cos(Math.PI * (f - i))) / 2;
    const y = Math.round(py(ts[i] * (1 - k) + ts[i + 1] * k)), a = prev === null ? y : prev;
    for (let yy = Math.min(a, y) - thick; yy <= Math.max(a, y) + thick; yy++) set(x, yy, curve);
    prev = y;
  }
  return encodePng(w, h, raw);
}

// ---- Helpers ----
const hostUrl = req => `http://${req.headers.host || `127.0.0.1:${port}`}`;
const headerSafe = s => String(s).replace(/[^\x20-\x7e]|[%+]/g, c => encodeURIComponent(c));
function sendJson(res, status, obj) { res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' }); res.end(JSON.stringify(obj)); }
function sendHtml(res, status, html) { res.writeHead(status, { 'Content-Type': 'text/html; charset=utf-8' }); res.end(html); }
const esc = s => String(s).replace(/[&<>"]/g, c => `&#${c.charCodeAt(0)};`);
function parseJsonText(text) {
  let t = String(text || '').trim();
  if (!t.startsWith('{') && /^\w+=/.test(t)) t = t.slice(t.indexOf('=') + 1);
  if (!t.startsWith('{')) t = decodeURIComponent(t.replace(/\+/g, ' '));
  const v = JSON.parse(t);
  if (!v || typeof v !== 'object' || Array.isArray(v)) throw new Error('not a JSON object');
  return v;
}
const hash = s => crc32(Buffer.from(String(s)));
const apiKeyFor = acct => 'app_' + [0, 1, 2].map(i => hash(`${acct}#${i}`).toString(16).padStart(8, '0')).join('');

// Checks the chart parameters; returns a readable problem or null.
function chartProblem(p) {
  if (!Number.isFinite(p.lat) || p.lat < -90 || p.lat > 90) return 'lat is missing or not a latitude';
  if (!Number.isFinite(p.lon) || p.lon < -180 || p.lon > 180) return 'lon is missing or not a longitude';
  for (const k of ['width', 'height']) if (!Number.isInteger(p[k]) || p[k] <= 0 || p[k] > 4000) return `${k} must be a whole number of pixels from 1 to 4000`;
  return null;
}

function getMeteogram(req, res, body, query) {
  let p;
  try { p = parseJsonText(req.method === 'POST' ? body : query.p); } catch (e) { p = null; }
  const problem = p ? chartProblem(p) : 'request parameters p are missing or not JSON';
  if (problem) { res.writeHead(400, { 'meteogram-problem-source': problem, 'Content-Type': 'text/plain' }); res.end(problem); return; }
  const fc = forecast(p), place = p.place || `${p.lat.toFixed(3)},${p.lon.toFixed(3)}`;
  const alerts = fc.alerts.length ? [`${hostUrl(req)}/alerts/${p.lat},${p.lon}`] : [];
  const temp = p.units === 'imperial' ? fc.now * 9 / 5 + 32 : fc.now;
  res.writeHead(200, {
    'Content-Type': 'image/png',
    'meteogram-temperature': String(Math.round(temp)),
    'meteogram-header': headerSafe(`${place} | ${p.provider || 'default'}`),
    'meteogram-location': encodeURIComponent(place),
    'meteogram-alerts': JSON.stringify(alerts),
    'meteogram-message': encodeURIComponent(fc.alerts.join('; ')),
    'meteogram-chartWidth': String(p.width),
    'meteogram-chartHeight': String(p.height),
    'Last-Modified': new Date(fc.start).toUTCString(),
    'Cache-Control': 'no-store',
  });
  res.end(drawMeteogram(p.width, p.height, fc));
}

function alertsPage(res, where) {
  const [lat, lon] = where.split(',').map(Number);
  if (!Number.isFinite(lat) || !Number.isFinite(lon)) return sendHtml(res, 400, '<p>Expected /alerts/&lt;lat&gt;,&lt;lon&gt;</p>');
  const fc = forecast({ lat, lon });
  const items = fc.alerts.length ? fc.alerts.map(a => `<li>${esc(a)}</li>`).join('') : '<li>No alerts</li>';
  sendHtml(res, 200, `<!doctype html><meta name="viewport" content="width=device-width"><title>Alerts</title><h1>Alerts for ${lat}, ${lon}</h1><ul>${items}</ul>`);
}

// The main screen's and the device-drawn widget's page: loads the chart named in location.hash and reports to the Android bridge.
const PAGE = `<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<style>html,body{margin:0;height:100%;background:#f7f9fc}img{display:block;width:100%;height:100%;object-fit:contain}</style></head>
<body><img id="chart" alt=""><script>
function bridge(name, arg) {
  if (window.Android && typeof window.Android[name] === 'function') { if (arguments.length > 1) window.Android[name](arg); else window.Android[name](); }
  else console.log('Android.' + name, arg === undefined ? '' : arg);
}
function load() {
  var m = /^#getMeteogram\\/(.+)$/.exec(location.hash);
  if (!m) { bridge('failedLoading', 'no #getMeteogram/ parameters'); return; }
  // The main screen sends ?p=<encoded JSON>, the widget's off-screen page the JSON itself.
  var raw = m[1].charAt(0) !== '?', p = raw ? decodeURIComponent(m[1]) : new URLSearchParams(m[1]).get('p') || '';
  bridge('startedLoading');
  var req = p.length > 6000 ? fetch('/getMeteogram/', { method: 'POST', headers: { 'Content-Type': 'text/plain' }, body: p })
                            : fetch('/getMeteogram/' + (raw ? '?p=' + encodeURIComponent(p) : m[1]));
  req.then(function (r) {
    if (!r.ok) throw new Error(r.headers.get('meteogram-problem-source') || ('HTTP ' + r.status));
    return r.blob().then(function (blob) {
      var h = function (k) { return r.headers.get('meteogram-' + k) || ''; }, img = document.getElementById('chart');
      img.onload = function () {
        var alerts = []; try { alerts = JSON.parse(h('alerts') || '[]'); } catch (e) {}
        bridge('doneLoading', JSON.stringify({ temperature: h('temperature'), header: decodeURIComponent(h('header')),
          location: h('location'), alerts: alerts, message: h('message') }));
      };
      img.onerror = function () { bridge('failedLoading', 'the chart image could not be shown'); };
      img.src = URL.createObjectURL(blob);
    });
  }).catch(function (e) { bridge('failedLoading', e.message || String(e)); });
}
window.addEventListener('hashchange', load);
load();
</script></body></html>`;

// ---- Geocoding from a small gazetteer ----
const PLACES = [
  ['London', 'London, England, United Kingdom', 51.5074, -0.1278, 'GB'], ['Paris', 'Paris, Île-de-France, France', 48.8566, 2.3522, 'FR'],
  ['Berlin', 'Berlin, Germany', 52.52, 13.405, 'DE'], ['New York', 'New York, NY, United States', 40.7128, -74.006, 'US'],
  ['Tokyo', 'Tokyo, Japan', 35.6762, 139.6503, 'JP'], ['Sydney', 'Sydney, NSW, Australia', -33.8688, 151.2093, 'AU'],
  ['Toronto', 'Toronto, ON, Canada', 43.6532, -79.3832, 'CA'], ['Helsinki', 'Helsinki, Finland', 60.1699, 24.9384, 'FI'],
  ['Cape Town', 'Cape Town, South Africa', -33.9249, 18.4241, 'ZA'], ['Rio de Janeiro', 'Rio de Janeiro, Brazil', -22.9068, -43.1729, 'BR'],
  ['Tetbury', 'Tetbury, Gloucestershire, United Kingdom', 51.638, -2.3512, 'GB'],
];
const placeJson = (pl, lat, lon) => ({ placeName: pl[0], longPlaceName: pl[1], latitude: String(lat ?? pl[2]), longitude: String(lon ?? pl[3]), countryCode: pl[4] });
function geocode(res, type, params) {
  let q = {};
  try { q = parseJsonText(params); } catch (e) { q = Object.fromEntries(new URLSearchParams(params.replace(/^\?/, ''))); }
  if (type === 'latlng') {
    const lat = Number(q.lat ?? q.latitude), lon = Number(q.lng ?? q.lon ?? q.longitude);
    if (!Number.isFinite(lat) || !Number.isFinite(lon)) return sendJson(res, 400, { error: 'latlng needs lat and lng' });
    const km = pl => 111 * Math.hypot(pl[2] - lat, (pl[3] - lon) * Math.cos(lat * Math.PI / 180));
    const near = PLACES.reduce((a, b) => (km(b) < km(a) ? b : a));
    if (km(near) < 50) return sendJson(res, 200, placeJson(near, lat, lon));
    const name = `${lat.toFixed(3)}, ${lon.toFixed(3)}`;
    return sendJson(res, 200, placeJson([name, name, lat, lon, ''], lat, lon));
  }
  const text = String(q.address ?? q.query ?? q.q ?? (Object.keys(q).length === 1 && !Object.values(q)[0] ? Object.keys(q)[0] : params)).trim().toLowerCase();
  const hit = text && PLACES.find(pl => pl[0].toLowerCase().startsWith(text) || text.startsWith(pl[0].toLowerCase()));
  return hit ? sendJson(res, 200, placeJson(hit)) : sendJson(res, 404, { error: `no place matches "${text}"` });
}

// ---- Routing ----
function route(req, res, body) {
  const u = url.parse(req.url, true), raw = u.pathname.split('/').slice(1);
  let seg;
  try { seg = raw.map(decodeURIComponent); } catch (e) { return sendJson(res, 400, { error: 'bad escape in path' }); }
  const [head, a, b] = seg;
  const slots = acct => (store.slots[acct] = store.slots[acct] || {});
  switch (head) {
    case 'getMeteogram': return getMeteogram(req, res, body, u.query);
    case 'alerts': return a ? alertsPage(res, a) : sendHtml(res, 404, 'not found');
    case '__requests': return sendJson(res, 200, requests);
    case 'app':
      if (a === 'meteogram.html' && seg.length === 2) return sendHtml(res, 200, PAGE);
      if (a === 'option-sets' && /\.(json|jpg)$/.test(b || '')) {
        const name = b.replace(/\.(json|jpg)$/, ''), hv = hash(name);
        if (b.endsWith('.json')) {
          return sendJson(res, 200, { appVersionCode: '1913', hierarchical: 'true', timeRangeHours: `[0,${[24, 36, 48, 72, 96][hv % 5]}]`, headerAlerts: String(hv % 2 === 0) });
        }
        const fc = forecast({ lat: (hv % 1400) / 10 - 70, lon: ((hv >>> 11) % 3600) / 10 - 180 });
        res.writeHead(200, { 'Content-Type': 'image/png' });
        return res.end(drawMeteogram(240, 160, fc));
      }
      break;
    case 'saveToServer': {
      if (req.method !== 'POST' || a === undefined || b === undefined) break;
      let settings;
      try { settings = parseJsonText(body); } catch (e) { return sendJson(res, 400, { error: 'body is not a settings JSON object' }); }
      if (!settings.accountName) return sendJson(res, 400, { error: 'accountName missing from the settings' });
      slots(settings.accountName)[a] = { name: b, settings, saved: new Date().toISOString() };
      save();
      return sendJson(res, 200, { saved: true, accountName: settings.accountName, slot: a, [`tag_${a}`]: b });
    }
    case 'loadFromServer': {
      const entry = a && b !== undefined && slots(a)[b];
      return entry ? sendJson(res, 200, entry.settings) : sendJson(res, 404, { error: `nothing saved in slot ${b}` });
    }
    case 'deleteFromServer': {
      if (!a || b === undefined) break;
      const existed = Boolean(slots(a)[b]);
      delete slots(a)[b];
      save();
      return sendJson(res, 200, { deleted: existed, accountName: a, slot: b });
    }
    case 'getSlotInfo': {
      if (!a) break;
      const info = {};
      for (let i = 0; i < 16; i++) info[`tag_${i}`] = slots(a)[i] ? slots(a)[i].name : null;
      return sendJson(res, 200, info);
    }
    case 'updateApiKey':
      if (!a || !b) break;
      store.apiKeys[a] = b; save();
      return sendJson(res, 200, { accountName: a, apiKey: b });
    case 'getApiKey':
      if (!a) break;
      if (!store.apiKeys[a]) { store.apiKeys[a] = apiKeyFor(a); save(); }
      return sendJson(res, 200, { accountName: a, apiKey: store.apiKeys[a] });
    case 'queryDataCredits': {
      let q;
      try { q = parseJsonText(a); } catch (e) { return sendJson(res, 400, { error: 'expected /queryDataCredits/<json>' }); }
      if (!q.accountName) return sendJson(res, 400, { error: 'accountName missing' });
      const c = store.credits[q.accountName] = store.credits[q.accountName] || { credits: 0, queries: 0 };
      const added = q.action === 'increase' ? Math.max(0, parseInt(q.credits, 10) || 0) : 0;
      c.credits += added; c.queries += 1; save();
      return sendJson(res, 200, { accountName: q.accountName, action: q.action || 'query', added, credits: c.credits, queries: c.queries });
    }
    case 'getConfigInfo': {
      let device = {};
      try { if (a) device = parseJsonText(a); } catch (e) { /* the device info is optional */ }
      const base = hostUrl(req);
      return sendJson(res, 200, {
        baseNodeServerUrl: base, baseURLForApp: base, htmlBaseName: 'meteogram', optionsOverride: {}, serverOverload: false,
        optionSets: Array.from({ length: 8 }, (_, i) => `set-${(hash(JSON.stringify(device)) + i) % 100}`),
      });
    }
    case 'getAppInfo': {
      const [flavour, version, , premium, platform] = seg.slice(1);
      if (!version) break;
      return sendJson(res, 200, {
        whatsNew: `Version ${esc(version)} (${esc(flavour)}) for ${esc(platform || 'android')}: charts are drawn by the local stand-in server.`,
        serviceStatus: `Stand-in server at ${esc(hostUrl(req))}: running for ${Math.round(process.uptime())} s, ${requests.length} requests served${premium === 'true' ? ', premium account' : ''}.`,
        privacyPolicy: `Version ${esc(version)} on ${esc(platform || 'android')}: settings sent to this stand-in server stay on this machine.`,
      });
    }
    case 'geocode':
      if (a && b !== undefined) return geocode(res, a, seg.slice(2).join('/'));
      break;
  }
  sendJson(res, 404, { error: `no such endpoint: ${req.method} ${u.pathname}` });
}

const server = http.createServer((req, res) => {
  requests.push({ method: req.method, path: req.url });
  if (requests.length > 1000) requests.shift();
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    try { route(req, res, Buffer.concat(chunks).toString('utf8')); } catch (e) { console.error(e); if (!res.headersSent) sendJson(res, 500, { error: e.message }); }
  });
});
server.listen(port, '127.0.0.1', () => console.log(`stand-in server on http://127.0.0.1:${port}`));
