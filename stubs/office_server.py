#!/usr/bin/env python3
"""Office server STAND-IN for the GalroTra telecaller app -- not the real office server.

A small working replacement used for running and testing the app on this machine. It serves the
HTTP API the app calls (/v1/telecaller/..., /v1/telecaller-calls/{id}/recording and the update
manifest /v1/telecaller/app/latest), checks passwords and bearer tokens, stores what the app sends
and answers from what it holds. All state lives in memory, seeded from a JSON file (users,
institutes, pairing codes, leads, tags, notes, follow-ups, students, targets, update manifest), so
a fresh process starts from the fresh seed.

Start (Python 3 standard library only):
    python3 stubs/office_server.py [--port 8765] [--data stubs/office_data.json]
                                   [--manifest-version-code N] [--log]
When ready it prints one line "office stand-in listening on 127.0.0.1:PORT" to stdout.
It listens on 127.0.0.1 only. --port 0 picks a free port (the line names it).
"""
import argparse
import json
import os
import re
import secrets
import sys
import threading
import time
import unicodedata
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

STAGES = ["new", "contacted", "call_not_answered", "qualified", "demo_scheduled", "demo_done",
          "admission_pending", "enrolled", "lost"]  # LeadStage.apiValue; "duplicate"/"spam" are hidden
DIRECTIONS = {"outgoing", "incoming", "missed", "unknown"}


class ApiError(Exception):
    def __init__(self, status, message, **extra):
        super().__init__(message)
        self.status, self.body = status, dict(message=message, **extra)


def now_ms():
    return int(time.time() * 1000)


# ---- phone numbers: the Python twin of data/PhoneNormalizer.kt -------------------------------

def _kt_digit(c):
    """Kotlin Char.isDigit() / Character.digit(c, 10): a UTF-16 unit of category Nd."""
    return ord(c) < 0x10000 and unicodedata.category(c) == "Nd"


def _kt_negative_int(s):
    """True when Kotlin's String.toIntOrNull() gives a number below zero."""
    if len(s) < 2 or s[0] != "-" or not all(_kt_digit(c) for c in s[1:]):
        return False
    value = int("".join(str(unicodedata.decimal(c)) for c in s[1:]))
    return 0 < value <= 2 ** 31  # larger magnitudes overflow Int, so toIntOrNull() is null


def normalize_phone(phone):
    phone = phone if isinstance(phone, str) else ""
    if _kt_negative_int(phone):
        return ""
    digits = "".join(c for c in phone if _kt_digit(c))
    if len(digits) == 10:
        return "+91" + digits
    if len(digits) == 11 and digits.startswith("0"):
        return "+91" + digits[1:]
    if len(digits) == 13 and digits.startswith("091"):
        return "+" + digits[1:]
    if len(digits) == 12 and digits.startswith("91"):
        return "+" + digits
    if not digits:
        return ""
    return "+" + digits


# ---- state -------------------------------------------------------------------------------------

class Office:
    """Everything the stand-in holds. Callers hold self.lock while they read or change it."""

    def __init__(self, seed, manifest_version_code=None):
        self.lock = threading.RLock()
        start = now_ms()
        midnight = datetime.combine(date.today() + timedelta(days=1), datetime.min.time()).timestamp() * 1000
        self.counter = 0
        self.palette = seed.get("tagPalette") or ["#1E88E5"]
        self.manifest = dict(seed["manifest"])
        if manifest_version_code is not None:
            self.manifest["versionCode"] = manifest_version_code
        self.users = {u["id"]: u for u in seed["users"]}
        self.codes = {c["code"].upper(): c for c in seed.get("pairingCodes", [])}
        self.revoked = set(seed.get("revokedTokens", []))
        self.tokens = {}        # token -> {userId, tenantId, deviceLabel, issuedAt, via}
        self.calls = {}         # (tenantId, userId) -> {deviceCallLogId: call}
        self.calls_by_id = {}   # serverId -> call
        self.recordings = {}    # serverId -> {fileName, contentType, bytes, uploadedAt}
        self.tenants = {}
        for inst in seed["institutes"]:
            t = dict(inst)
            t["tags"] = {tag["id"]: dict(tag) for tag in inst.get("tags", [])}
            t["leads"] = []
            for raw in inst.get("leads", []):
                lead = {k: raw.get(k) for k in ("id", "name", "phone", "stage", "aiScore", "courseInterest",
                                                "adName", "campaignName", "demoDate", "lostReason")}
                lead.update(formResponses=list(raw.get("formResponses", [])), tags=list(raw.get("tags", [])),
                            notes=[], followUps=[], messagesSent=[], nextFollowUpAt=None)
                for n in sorted(raw.get("notes", []), key=lambda n: -n.get("minutesAgo", 0)):
                    lead["notes"].insert(0, {"id": self.next_id("note"), "content": n["content"],
                                             "createdAt": start - n.get("minutesAgo", 0) * 60000,
                                             "createdByName": n.get("createdByName")})
                f = raw.get("followUp")
                if f:
                    due = int(start + (midnight - start) / 2) if f.get("laterToday") else start + f["inMinutes"] * 60000
                    self.add_follow_up(lead, f.get("title", "Follow up"), due, start)
                t["leads"].append(lead)
            self.tenants[t["id"]] = t

    def next_id(self, prefix):
        self.counter += 1
        return f"{prefix}-{self.counter}"

    @staticmethod
    def add_follow_up(lead, title, due_at, created_at):
        f = {"id": "fu-%s-%d" % (lead["id"], len(lead["followUps"]) + 1), "title": title,
             "dueAt": due_at, "createdAt": created_at}
        lead["followUps"].append(f)
        lead["nextFollowUpAt"] = due_at
        return f

    # -- tokens --
    def issue_token(self, user_id, tenant_id, device_label, via):
        token = secrets.token_hex(32)
        self.tokens[token] = {"userId": user_id, "tenantId": tenant_id, "deviceLabel": device_label,
                              "issuedAt": now_ms(), "via": via}
        return token

    def session(self, headers):
        auth = headers.get("Authorization") or ""
        token = auth[7:].strip() if auth[:7].lower() == "bearer " else ""
        s = self.tokens.get(token) if token and token not in self.revoked else None
        if s is None:
            raise ApiError(401, "Your session has ended. Sign in again.")
        tenant_header = headers.get("x-tenant-id")
        if tenant_header is not None and tenant_header != s["tenantId"]:
            raise ApiError(403, "This token does not belong to that institute.")
        return s

    # -- leads --
    def lead(self, tenant, lead_id):
        for lead in tenant["leads"]:
            if lead["id"] == lead_id:
                return lead
        raise ApiError(404, "Lead not found.")

    def lead_by_phone(self, tenant):
        """Normalised number -> lead; a visible lead wins over a hidden (spam/duplicate) one."""
        index = {}
        for lead in sorted(tenant["leads"], key=lambda l: l["stage"] in STAGES):
            key = normalize_phone(lead["phone"])
            if key:
                index[key] = lead
        return index

    def lead_json(self, tenant, lead):
        at = lead["nextFollowUpAt"]
        return {"id": lead["id"], "name": lead["name"], "phone": lead["phone"], "stage": lead["stage"],
                "aiScore": lead["aiScore"], "nextFollowUpAt": at, "nextFollowUpOverdue": at is not None and at < now_ms(),
                "courseInterest": lead["courseInterest"], "adName": lead["adName"], "campaignName": lead["campaignName"],
                "formResponses": [{"question": f["question"], "answer": f["answer"]} for f in lead["formResponses"]],
                "tags": [tenant["tags"][t] for t in lead["tags"] if t in tenant["tags"]]}


# ---- helpers -----------------------------------------------------------------------------------

def text(body, key, required=False, message=None):
    value = body.get(key)
    if value is not None and not isinstance(value, str):
        raise ApiError(400, f"{key} must be a string.")
    if required and not (value or "").strip():
        raise ApiError(400, message or f"{key} is required.")
    return value


def local_day(ms):
    return datetime.fromtimestamp(ms / 1000).date()


def iso_local(ms):
    return datetime.fromtimestamp(ms / 1000).astimezone().isoformat(timespec="seconds")


def parse_multipart(content_type, body):
    """{field name: (file name or None, part content type or None, bytes)} of a multipart/form-data body."""
    m = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not content_type.lower().startswith("multipart/form-data") or not m:
        raise ApiError(400, "Expected multipart/form-data.")
    fields = {}
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, sep, content = part.partition(b"\r\n\r\n")
        if not sep:
            continue
        headers = {}
        for line in head.decode("utf-8", "replace").strip().split("\r\n"):
            k, _, v = line.partition(":")
            headers[k.strip().lower()] = v.strip()
        disp = headers.get("content-disposition", "")
        name = re.search(r'(?:^|;)\s*name="([^"]*)"', disp)
        filename = re.search(r'filename="([^"]*)"', disp)
        if name:
            fields[name.group(1)] = (filename.group(1) if filename else None, headers.get("content-type"),
                                     content[:-2] if content.endswith(b"\r\n") else content)
    return fields


# ---- endpoints ---------------------------------------------------------------------------------
# Each handler gets (office, request) and returns (status, json body). request has .body (parsed
# JSON dict or None), .raw, .query, .headers, .params (path groups) and .session (for authed routes).

def login(o, r):
    b = r.body
    email, password = text(b, "email"), text(b, "password")
    if not (email or "").strip() or not password:
        raise ApiError(400, "Email and password are required.")
    tenant_id = text(b, "tenantId")
    user = next((u for u in o.users.values() if u["email"].lower() == email.strip().lower()), None)
    if user is None or user["password"] != password:
        raise ApiError(401, "Email or password is incorrect.")
    if not tenant_id:
        if len(user["institutes"]) > 1:
            return 409, {"code": "choose_institute", "message": "Choose an institute.",
                         "institutes": [{"id": t, "name": o.tenants[t]["name"]} for t in user["institutes"]]}
        tenant_id = user["institutes"][0]
    if tenant_id not in user["institutes"]:
        raise ApiError(403, "You do not work with that institute.")
    token = o.issue_token(user["id"], tenant_id, text(b, "deviceLabel") or "", "login")
    return 200, {"token": token, "tenantId": tenant_id, "tenantName": o.tenants[tenant_id]["name"], "userName": user["name"]}


def pair(o, r):
    code = (text(r.body, "code", required=True) or "").strip().upper()
    entry = o.codes.get(code)
    if entry is None:
        raise ApiError(404, "Unknown pairing code.")
    token = o.issue_token(entry["userId"], entry["tenantId"], text(r.body, "deviceLabel") or "", "pair")
    return 200, {"token": token, "tenantId": entry["tenantId"], "tenantName": o.tenants[entry["tenantId"]]["name"]}


def app_latest(o, r):
    return 200, dict(o.manifest)


def my_calls(o, s):
    return o.calls.setdefault((s["tenantId"], s["userId"]), {})


def progress(o, r):
    s, today = r.session, date.today()
    tenant, user = o.tenants[s["tenantId"]], o.users[s["userId"]]
    calls = [c for c in my_calls(o, s).values() if local_day(c["occurredAt"]) == today]
    connected = [c["durationSec"] for c in calls if c["durationSec"] > 0]
    leads = o.lead_by_phone(tenant)
    targets = user.get("targets", {})
    return 200, {
        "metrics": {
            "callsMade": sum(1 for c in calls if c["direction"] == "outgoing"),
            "talkTimeMinutes": sum(connected) // 60,
            "avgDurationSec": sum(connected) // len(connected) if connected else 0,
            "uniqueLeads": len({c["phoneNorm"] for c in calls if c["direction"] == "outgoing" and c["phoneNorm"] in leads}),
            "callsReceived": sum(1 for c in calls if c["direction"] == "incoming" and c["durationSec"] > 0),
            "missed": sum(1 for c in calls if c["direction"] == "missed"),
        },
        "targets": {k: targets.get(k, 0) for k in
                    ("callsMadeTarget", "talkTimeMinutesTarget", "avgDurationSecFloor", "uniqueLeadsTarget")},
        "userName": user["name"],
    }


def me_calls(o, r):
    try:
        start, end = (date.fromisoformat(r.query[k]) for k in ("from", "to"))
    except (KeyError, ValueError):
        raise ApiError(400, "from and to must be dates (YYYY-MM-DD).")
    leads = o.lead_by_phone(o.tenants[r.session["tenantId"]])
    data = []
    for c in sorted(my_calls(o, r.session).values(), key=lambda c: c["occurredAt"]):
        lead = leads.get(c["phoneNorm"])
        if lead and start <= local_day(c["occurredAt"]) <= end:
            data.append({"deviceCallLogId": c["deviceCallLogId"], "leadId": lead["id"],
                         "leadName": lead["name"], "leadStage": lead["stage"]})
    return 200, {"data": data}


def sync_calls(o, r):
    sent = r.body.get("calls")
    if not isinstance(sent, list):
        raise ApiError(400, "calls must be a list.")
    for c in sent:
        if not (isinstance(c, dict) and isinstance(c.get("deviceCallLogId"), str) and c["deviceCallLogId"]
                and isinstance(c.get("occurredAt"), (int, float)) and not isinstance(c.get("occurredAt"), bool)):
            raise ApiError(400, "Each call needs deviceCallLogId and occurredAt.")
    mine, rows = my_calls(o, r.session), []
    for c in sent:
        call = mine.get(c["deviceCallLogId"])
        if call is None:  # de-duplicated by deviceCallLogId per user and institute
            phone = c.get("phone") if isinstance(c.get("phone"), str) else ""
            duration = c.get("durationSec")
            call = {"serverId": o.next_id("call"), "deviceCallLogId": c["deviceCallLogId"], "phone": phone,
                    "phoneNorm": normalize_phone(phone), "occurredAt": int(c["occurredAt"]),
                    "durationSec": max(0, int(duration)) if isinstance(duration, (int, float)) else 0,
                    "direction": c.get("direction") if c.get("direction") in DIRECTIONS else "unknown",
                    "tenantId": r.session["tenantId"], "userId": r.session["userId"], "syncedAt": now_ms()}
            mine[call["deviceCallLogId"]] = call
            o.calls_by_id[call["serverId"]] = call
        rows.append({"deviceCallLogId": call["deviceCallLogId"], "serverId": call["serverId"],
                     "recordingUploaded": call["serverId"] in o.recordings})
    return 200, {"recordingEnabled": bool(o.tenants[r.session["tenantId"]].get("recordingEnabled")), "data": rows}


def upload_recording(o, r):
    call = o.calls_by_id.get(r.params[0])
    if call is None or call["tenantId"] != r.session["tenantId"] or call["userId"] != r.session["userId"]:
        raise ApiError(404, "Call not found.")
    part = parse_multipart(r.headers.get("Content-Type", ""), r.raw).get("file")
    if part is None or not part[2]:
        raise ApiError(400, "The multipart field 'file' is missing or empty.")
    if call["serverId"] in o.recordings:
        raise ApiError(409, "This call already has a recording.")
    o.recordings[call["serverId"]] = {"fileName": part[0], "contentType": part[1], "bytes": part[2], "uploadedAt": now_ms()}
    return 201, {"serverId": call["serverId"], "fileName": part[0], "sizeBytes": len(part[2])}


def tenant_of(o, r):
    return o.tenants[r.session["tenantId"]]


def leads(o, r):
    t = tenant_of(o, r)
    return 200, {"businessType": t["businessType"], "data": [o.lead_json(t, l) for l in t["leads"]]}


def create_lead(o, r):
    t, b = tenant_of(o, r), r.body
    name = text(b, "name", required=True, message="Enter a name.").strip()
    phone = (text(b, "phone") or "").strip()
    norm = normalize_phone(phone)
    if not norm:
        raise ApiError(400, "Enter a phone number.")
    if norm in o.lead_by_phone(t):
        raise ApiError(409, "A lead with this number already exists.")
    pick = [(text(b, k) or "").strip() for k in ("brand", "model", "variant", "colour")]
    course = (text(b, "courseInterest") or "").strip() or " ".join(p for p in pick if p) or None
    timeline = (text(b, "timeline") or "").strip()
    labels = {x["value"]: x["label"] for x in t.get("timelines", [])}
    answers = [("Timeline", labels.get(timeline, timeline)), ("Budget", (text(b, "budget") or "").strip())]
    lead = {"id": o.next_id("lead"), "name": name, "phone": phone, "stage": "new", "aiScore": None,
            "courseInterest": course, "adName": None, "campaignName": None, "demoDate": None, "lostReason": None,
            "formResponses": [{"question": q, "answer": a} for q, a in answers if a],
            "tags": [], "notes": [], "followUps": [], "messagesSent": [], "nextFollowUpAt": None,
            "brand": pick[0], "model": pick[1], "variant": pick[2], "colour": pick[3], "timeline": timeline,
            "createdBy": r.session["userId"]}
    t["leads"].insert(0, lead)
    return 201, o.lead_json(t, lead)


def students(o, r):
    if not o.users[r.session["userId"]].get("studentsAllowed"):
        return 200, {"allowed": False, "data": []}
    q = r.query.get("q", "").strip().lower()
    digits = "".join(ch for ch in q if ch.isdigit())
    def hit(s):
        names = " ".join(x or "" for x in (s.get("name"), s.get("parentName"))).lower()
        phones = "".join(ch for x in (s.get("phone"), s.get("parentPhone")) for ch in (x or "") if ch.isdigit())
        return q in names or (len(digits) >= 3 and digits in phones)
    found = [s for s in tenant_of(o, r).get("students", []) if q and hit(s)]
    return 200, {"allowed": True, "data": found}


def tags(o, r):
    return 200, {"data": list(tenant_of(o, r)["tags"].values())}


def add_tag(o, r):
    t = tenant_of(o, r)
    lead = o.lead(t, r.params[0])
    tag_id, name = text(r.body, "tagId"), (text(r.body, "name") or "").strip()
    if tag_id:
        tag = t["tags"].get(tag_id)
        if tag is None:
            raise ApiError(404, "Tag not found.")
    elif name:
        tag = next((x for x in t["tags"].values() if x["name"].lower() == name.lower()), None)
        if tag is None:  # a new name creates the tag, coloured from the palette
            tag = {"id": o.next_id("tag"), "name": name, "color": o.palette[len(t["tags"]) % len(o.palette)]}
            t["tags"][tag["id"]] = tag
    else:
        raise ApiError(400, "Send tagId or name.")
    if tag["id"] not in lead["tags"]:
        lead["tags"].append(tag["id"])
    return 200, tag


def remove_tag(o, r):
    lead = o.lead(tenant_of(o, r), r.params[0])
    if r.params[1] not in lead["tags"]:
        raise ApiError(404, "That tag is not on this lead.")
    lead["tags"].remove(r.params[1])
    return 200, {"ok": True}


def notes(o, r):
    return 200, {"data": o.lead(tenant_of(o, r), r.params[0])["notes"]}


def add_note(o, r):
    lead = o.lead(tenant_of(o, r), r.params[0])
    content = text(r.body, "content", required=True, message="Write a note first.").strip()
    note = {"id": o.next_id("note"), "content": content, "createdAt": now_ms(),
            "createdByName": o.users[r.session["userId"]]["name"]}
    lead["notes"].insert(0, note)  # newest first
    return 201, note


def change_stage(o, r):
    t = tenant_of(o, r)
    lead = o.lead(t, r.params[0])
    stage = text(r.body, "stage")
    if stage not in STAGES:
        raise ApiError(400, "Unknown stage.")
    lead["stage"] = stage
    lead["demoDate"] = text(r.body, "demoDate") if stage == "demo_scheduled" else lead["demoDate"]
    lead["lostReason"] = text(r.body, "lostReason") if stage == "lost" else None
    return 200, o.lead_json(t, lead)


def stage_template(o, r, stage):
    if stage not in STAGES:
        raise ApiError(400, "Unknown stage.")
    t = tenant_of(o, r)
    lead = o.lead(t, r.params[0])
    template = t.get("stageMessages", {}).get(stage)
    return lead, (template.replace("{name}", lead["name"]) if template else None)


def get_stage_message(o, r):
    return 200, {"message": stage_template(o, r, r.query.get("stage"))[1]}


def send_stage_message(o, r):
    stage = text(r.body, "stage")
    lead, message = stage_template(o, r, stage)
    if message is None:
        raise ApiError(400, "There is no message for this stage.")
    lead["messagesSent"].append({"stage": stage, "message": message, "sentAt": now_ms(), "by": r.session["userId"]})
    return 200, {"sent": True}


def add_follow_up(o, r):
    lead = o.lead(tenant_of(o, r), r.params[0])
    title = text(r.body, "title", required=True, message="Give the follow-up a title.").strip()
    due = r.body.get("dueAt")
    if not isinstance(due, (int, float)) or isinstance(due, bool):
        raise ApiError(400, "dueAt must be epoch milliseconds.")
    f = o.add_follow_up(lead, title, int(due), now_ms())
    return 201, dict(f, leadId=lead["id"], nextFollowUpOverdue=f["dueAt"] < now_ms())


def unknown_calls(o, r):
    try:
        page, limit = int(r.query.get("page", "1")), int(r.query.get("limit", "20"))
    except ValueError:
        raise ApiError(400, "page and limit must be numbers.")
    if page < 1 or not 1 <= limit <= 100:
        raise ApiError(400, "page starts at 1; limit is 1 to 100.")
    leads = o.lead_by_phone(tenant_of(o, r))
    groups = {}
    for c in sorted(my_calls(o, r.session).values(), key=lambda c: c["occurredAt"]):
        if not c["phoneNorm"] or c["phoneNorm"] in leads:
            continue
        g = groups.setdefault(c["phoneNorm"], {"phone": c["phoneNorm"], "callCount": 0, "connectedCount": 0,
                                               "totalDurationSec": 0})
        g["callCount"] += 1
        g["connectedCount"] += c["durationSec"] > 0
        g["totalDurationSec"] += c["durationSec"]
        g["phoneRaw"], g["last"] = c["phone"], c["occurredAt"]  # the latest call wins
    ordered = sorted(groups.values(), key=lambda g: -g["last"])[(page - 1) * limit: page * limit]
    return 200, {"data": [{"phone": g["phone"], "phoneRaw": g["phoneRaw"], "callCount": g["callCount"],
                           "connectedCount": g["connectedCount"], "totalDurationSec": g["totalDurationSec"],
                           "lastCalledAt": iso_local(g["last"])} for g in ordered]}


def lead_options(o, r):
    t = tenant_of(o, r)
    return 200, {"dealer": t["businessType"] == "automotive", "catalog": t.get("catalog", []),
                 "courses": t.get("courses", []), "timelines": t.get("timelines", [])}


P = "/v1/telecaller"
ROUTES = [  # (method, path pattern, handler, needs a bearer token)
    ("POST", P + "/login", login, False),
    ("POST", P + "/pair", pair, False),
    ("GET", P + "/app/latest", app_latest, False),
    ("GET", P + "/me/progress", progress, True),
    ("GET", P + "/me/calls", me_calls, True),
    ("POST", P + "/calls/sync", sync_calls, True),
    ("POST", "/v1/telecaller-calls/([^/]+)/recording", upload_recording, True),
    ("GET", P + "/leads", leads, True),
    ("POST", P + "/leads", create_lead, True),
    ("GET", P + "/students", students, True),
    ("GET", P + "/tags", tags, True),
    ("POST", P + "/leads/([^/]+)/tags", add_tag, True),
    ("DELETE", P + "/leads/([^/]+)/tags/([^/]+)", remove_tag, True),
    ("GET", P + "/leads/([^/]+)/notes", notes, True),
    ("POST", P + "/leads/([^/]+)/notes", add_note, True),
    ("PATCH", P + "/leads/([^/]+)/stage", change_stage, True),
    ("GET", P + "/leads/([^/]+)/stage-message", get_stage_message, True),
    ("POST", P + "/leads/([^/]+)/stage-message", send_stage_message, True),
    ("POST", P + "/leads/([^/]+)/follow-ups", add_follow_up, True),
    ("GET", P + "/unknown-calls", unknown_calls, True),
    ("GET", P + "/lead-options", lead_options, True),
]
MULTIPART_HANDLERS = {upload_recording}


# ---- HTTP --------------------------------------------------------------------------------------

class Request:
    pass


class Handler(BaseHTTPRequestHandler):
    office = None       # set in main()
    log_requests = False
    server_version = "OfficeStandIn/1"
    protocol_version = "HTTP/1.1"  # keep-alive; every answer has a Content-Length

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def handle_any(self):
        status, body = 500, {"message": "Internal error."}
        try:
            raw = self.read_body()
            url = urlsplit(self.path)
            path = unquote(url.path).rstrip("/") or "/"
            matches = [(m, h, auth, re.fullmatch(p, path)) for m, p, h, auth in ROUTES]
            hit = next((x for x in matches if x[3] and x[0] == self.command), None)
            if hit is None:
                raise ApiError(404, "Not found.")
            _, handler, needs_auth, m = hit
            r = Request()
            r.raw, r.headers, r.params = raw, self.headers, m.groups()
            r.query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            with self.office.lock:  # 401/403 come before any complaint about the body
                r.session = self.office.session(self.headers) if needs_auth else None
            r.body = None
            if handler not in MULTIPART_HANDLERS and self.command in ("POST", "PATCH"):
                try:
                    r.body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
                except (UnicodeDecodeError, json.JSONDecodeError):
                    raise ApiError(400, "The body is not valid JSON.")
                if not isinstance(r.body, dict):
                    raise ApiError(400, "The body must be a JSON object.")
            with self.office.lock:
                status, body = handler(self.office, r)
        except ApiError as e:
            status, body = e.status, e.body
        except Exception as e:  # a bug in the stand-in: answer 500 and say what it was
            body = {"message": f"Internal error: {type(e).__name__}: {e}"}
            print(f"office stand-in error on {self.command} {self.path}: {e!r}", file=sys.stderr, flush=True)
        payload = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    do_GET = do_POST = do_PATCH = do_DELETE = do_PUT = handle_any

    def log_message(self, fmt, *args):
        if self.log_requests:
            sys.stderr.write("office stand-in: " + (fmt % args) + "\n")


class Server(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True


def main(argv=None):
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Office server stand-in for the GalroTra telecaller app.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(here, "office_data.json"))
    ap.add_argument("--manifest-version-code", type=int, default=None,
                    help="serve this versionCode in the update manifest instead of the seed's")
    ap.add_argument("--log", action="store_true", help="log each request to stderr")
    args = ap.parse_args(argv)
    with open(args.data, encoding="utf-8") as f:
        seed = json.load(f)
    Handler.office = Office(seed, args.manifest_version_code)
    Handler.log_requests = args.log
    server = Server(("127.0.0.1", args.port), Handler)
    print(f"office stand-in listening on 127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
