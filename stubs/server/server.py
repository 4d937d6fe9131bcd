#!/usr/bin/env python3
"""Stand-in of the game-box app's real server (which cannot be had).

Standard library only. Answers the API the app's network layer is written to,
computed from data.json (read once, never written) and the request; what users
change (users, codes, comments, bookings, orders) lives in memory only.
Run: python3 stubs/server/server.py [--port N]   (127.0.0.1, default port 18080)
"""
import argparse
import hashlib
import json
import os
import random
import re
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

PAGE = 5
RULE = re.compile(r"^[A-Za-z0-9]{6,12}$")   # accounts and passwords
BAD_NAME, BAD_PWD = "账号须为6-12位字母或数字", "密码须为6-12位字母或数字"
FILE_SIZE = 200 * 1024
APK_TYPE = "application/vnd.android.package-archive"

GAMES = DATA["games"]
BY_ID = {g["id"]: g for g in GAMES}
CATEGORIES = list(DATA["categories"])
if not any(c["id"] == "0" for c in CATEGORIES):
    CATEGORIES.insert(0, {"id": "0", "name": "全部"})
GIFT_TYPES = {t["type"]: t for t in DATA["gift_types"]}

# ---- state in memory ------------------------------------------------------
LOCK = threading.Lock()
USERS = {u["username"]: dict(u) for u in DATA["users"]}   # by username
COMMENTS = {g["id"]: list(DATA["comments"].get(g["id"], [])) for g in GAMES}   # gid -> [comment], oldest first
CODES = {}        # (phone, type) -> code
BOOKINGS = {}     # uid -> set(gid)
ORDERS = []
PUSH = {}         # regid -> {tag, phone, type}
WX_TOKENS = {}    # access_token -> openid, of WeChat sign-ins
PNG_CACHE = {}
FILE_CACHE = {}


def md5(text):
    return hashlib.md5(text.encode()).hexdigest()


def find_user(uid):
    return next((u for u in USERS.values() if u["id"] == uid), None)


def next_user_id():
    return str(max(int(u["id"]) for u in USERS.values()) + 1)


# ---- pictures and files ---------------------------------------------------
def png(name):
    """64x64 PNG of one colour taken from the name's hash."""
    if name not in PNG_CACHE:
        h = hashlib.md5(name.encode()).digest()
        rgb = bytes(64 + b % 160 for b in h[:3])
        raw = (b"\x00" + rgb * 64) * 64

        def chunk(kind, body):
            return (struct.pack(">I", len(body)) + kind + body
                    + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF))
        PNG_CACHE[name] = (b"\x89PNG\r\n\x1a\n"
                           + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
                           + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    return PNG_CACHE[name]


def file_bytes(name):
    """About 200 KB of bytes that depend only on the name."""
    if name not in FILE_CACHE:
        seed = hashlib.sha256(name.encode()).digest()
        out = bytearray(b"PK\x03\x04")
        i = 0
        while len(out) < FILE_SIZE:
            out += hashlib.sha256(seed + i.to_bytes(4, "big")).digest()
            i += 1
        if len(FILE_CACHE) > 32:
            FILE_CACHE.clear()
        FILE_CACHE[name] = bytes(out[:FILE_SIZE])
    return FILE_CACHE[name]


def html_page(title, text):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            "<body><h2>%s</h2><p>%s</p></body></html>" % (title, title, text))


PAGES = {"privacy": html_page("隐私政策", "我们只为游戏下载与账号服务收集必要信息(手机号、设备标识),不向第三方出售。"),
         "agreement": html_page("用户协议", "注册即表示您同意遵守本协议及相关法律法规,请妥善保管账号密码。")}


# ---- answer shapes ----------------------------------------------------------
class Api:
    def __init__(self, host, p):
        self.host, self.p = host, p

    def url(self, path):
        if not path or path.startswith("http"):
            return path
        return "http://%s/%s" % (self.host, path.lstrip("/"))

    def arg(self, name, default=""):
        return self.p.get(name, default)

    def page(self):
        try:
            return max(1, int(self.arg("page") or 1))
        except ValueError:
            return 1

    def bean(self, g):
        """A game list item (ListsBean)."""
        b = {k: g[k] for k in ("id", "gamename", "typeword", "gamesize", "downloadnum", "fuli", "excerpt")}
        return dict(b, gid=g["id"], gametype=g["typeword"], pic1=self.url(g["pic1"]))

    def paged(self, items, shape=None):
        p, n = self.page(), len(items)
        return {"a": "1", "now_page": p, "total_page": (n + PAGE - 1) // PAGE,
                "lists": [(shape or self.bean)(x) for x in items[(p - 1) * PAGE:p * PAGE]]}

    def apk_url(self, gid, agent):
        """The address of a game's package for an agent."""
        return self.url("files/%s.apk?ag=%s" % (gid, quote(agent)))

    def edition(self):
        ed = self.arg("edition")
        return [g for g in GAMES if not ed or g["edition"] == ed]


def by_downloads(games):
    return sorted(games, key=lambda g: int(g["downloadnum"]), reverse=True)


def by_newest(games):
    return sorted(games, key=lambda g: (g["created"], int(g["id"])), reverse=True)


def ok(msg):
    return {"a": "1", "b": msg}


def no(msg):
    return {"a": "0", "b": msg}


# ---- endpoints ---------------------------------------------------------------
def jpush_register(api):
    regid = api.arg("regid")
    if not regid:
        return no("缺少regid")
    with LOCK:
        PUSH[regid] = {"tag": api.arg("tag"), "phone": api.arg("phone"), "type": api.arg("type")}
    print("push registration %s (%s, tag %s)" % (regid, api.arg("type"), api.arg("tag")), flush=True)
    return ok("ok")


def box_splash(api):
    return {"a": "1", "b": api.url(DATA["splash"]["pic"]), "c": DATA["splash"]["gid"]}


def box_update(api):
    v = DATA["version"]
    return {"a": "1", "b": "ok", "c": {"version": v["versionCode"], "text": v["text"],
                                       "download_url": api.url(v["file"])}}


def box_marquee(api):
    return {"a": 1, "c": DATA["marquee"]}


def box_slides(api):
    ed = api.arg("edition")
    eds = [ed] if ed else sorted(DATA["slides"])
    return [{"slide_pic": api.url(s["slide_pic"]), "gid": s["gid"]}
            for e in eds for s in DATA["slides"].get(e, [])]


def game_types(api):
    return {"a": 1, "c": CATEGORIES}


def game_list(api):
    t = api.arg("type")
    return api.paged([g for g in api.edition() if t in ("", "0") or g["type"] == t])


def game_search(api):
    kw = api.arg("keyword").strip()
    return [api.bean(g) for g in GAMES if kw and kw.lower() in g["gamename"].lower()]


def game_rank(api):
    games = api.edition()
    return api.paged(by_newest(games) if api.arg("type") == "1" else by_downloads(games))


def game_day(api):
    games = api.edition()
    return [api.bean(games[time.localtime().tm_yday % len(games)])] if games else []


def game_recommend(api):
    games = [g for g in api.edition() if g["recommend"]]
    p = api.page()
    return [api.bean(g) for g in games[(p - 1) * PAGE:p * PAGE]]


def game_weekly(api):
    return [api.bean(g) for g in api.edition() if g["weekly"]]


def game_new(api):
    return api.paged(by_newest(api.edition()))


def game_hot(api):
    return api.paged(by_downloads(api.edition()))


def game_detail(api):
    g = BY_ID.get(api.arg("gid"))
    if not g:
        return no("游戏不存在")
    c = {k: g[k] for k in ("id", "gamename", "typeword", "gamesize", "downloadnum", "asknum",
                           "answernum", "excerpt", "box_content", "fanli", "vip", "fuli",
                           "gamenotice", "apkname")}
    c.update(pic1=api.url(g["pic1"]), photo=[{"url": api.url(p)} for p in g["photo"]],
             exp_down=int(g["exp_down"]), exp_down_url=api.url(g["exp_down_url"]),
             commentsnum=len(COMMENTS[g["id"]]), dealnum=int(g["dealnum"]))
    return {"a": "1", "c": c}


def game_activities(api):
    g = BY_ID.get(api.arg("gid"))
    if not g:
        return {"a": "0", "b": "游戏不存在", "lists": []}
    return {"a": "1", "lists": [{"title": a["title"], "openurl": api.url(a["openurl"]), "time": a["time"]}
                                for a in g["activities"]]}


def game_gifts(api):
    g = BY_ID.get(api.arg("gid"))
    if not g:
        return {"a": 0, "b": "游戏不存在"}
    try:
        t = int(api.arg("type") or 0)
    except ValueError:
        t = 0
    lists = []
    for gift in g["gifts"]:
        if gift["type"] == t:
            d = dict(GIFT_TYPES.get(t, {}), **gift)   # the type gives excerpt, end_time, card_image
            lists.append({"name": d["name"], "excerpt": d.get("excerpt", ""), "card_context": d["card_context"],
                          "end_time": d.get("end_time", ""), "card_image": api.url(d.get("card_image", g["pic1"]))})
    return {"a": 1, "c": {"lists": lists}}


def game_change(api):
    g = BY_ID.get(api.arg("gid"))
    if not g:
        return []
    same = [x for x in GAMES if x["edition"] == g["edition"] and x is not g]
    other = [x for x in GAMES if x["edition"] != g["edition"]]
    same, other = random.sample(same, len(same)), random.sample(other, len(other))
    return [{"id": x["id"], "gamename": x["gamename"], "pic1": api.url(x["pic1"])} for x in (same + other)[:4]]


def game_booklist(api):
    mine = BOOKINGS.get(api.arg("uid"), set())
    return [dict(api.bean(g), book="1" if g["id"] in mine else "0") for g in GAMES if g["book"]]


def game_book(api):
    uid, gid = api.arg("uid"), api.arg("gid")
    if not uid:
        return no("请先登录")
    g = BY_ID.get(gid)
    if not g:
        return no("游戏不存在")
    if not g["book"]:
        return no("该游戏不可预约")
    with LOCK:
        mine = BOOKINGS.setdefault(uid, set())
        if gid in mine:
            return no("您已预约过该游戏")
        mine.add(gid)
    return ok("预约成功")


def game_download(api):
    gid = api.arg("gid")
    if gid not in BY_ID:
        return {"a": "-1", "b": "游戏不存在"}
    return {"a": "1", "b": "ok", "c": api.apk_url(gid, api.arg("agent"))}


def game_comment(api):
    gid, uid, content = api.arg("gid"), api.arg("uid"), api.arg("content").strip()
    if not content:
        return no("评论内容不能为空")
    if not uid:
        return no("请先登录")
    if gid not in BY_ID:
        return no("游戏不存在")
    with LOCK:
        COMMENTS[gid].append(dict(uid=uid, username=api.arg("username"), pid=api.arg("pid"),
                                  content=content, time=time.strftime("%Y-%m-%d %H:%M")))
    return ok("评论成功")


def game_comments(api):
    """A game's comments, newest first, a page at a time."""
    return api.paged(COMMENTS.get(api.arg("gid"), [])[::-1],
                     lambda c: {k: c[k] for k in ("username", "content", "time")})


def user_code(api):
    phone, t = api.arg("phone").strip(), api.arg("type")
    if not phone:
        return no("请输入手机号")
    if t == "4":
        if not RULE.match(phone):
            return no(BAD_NAME)
        if phone in USERS:
            return no("该账号已被注册")
    elif t == "5":
        if phone not in USERS:
            return no("用户不存在")
    else:
        return no("验证码类型错误")
    code = "%06d" % random.randint(0, 999999)
    with LOCK:
        CODES[(phone, t)] = code
    print("SMS to %s (type %s): %s" % (phone, t, code), flush=True)
    return ok("验证码已发送")


def check_code(key, code):
    """None when the code is right, else the refusal."""
    if key not in CODES:
        return "请先获取验证码"
    return None if CODES[key] == code.strip() else "验证码错误"


def user_register(api):
    name, pwd, code = api.arg("username").strip(), api.arg("password"), api.arg("code")
    if not RULE.match(name):
        return no(BAD_NAME)
    if not RULE.match(pwd):
        return no(BAD_PWD)
    with LOCK:
        if name in USERS:
            return no("该账号已被注册")
        bad = check_code((name, "4"), code)
        if bad:
            return no(bad)
        del CODES[(name, "4")]
        uid = next_user_id()
        USERS[name] = {"id": uid, "username": name, "password": pwd, "nicename": name,
                       "avatar": "img/u%s.png" % uid, "ptb": 0, "openid": "", "rebates": [],
                       "agent": api.arg("agent")}
    return ok("注册成功")


def user_login(api):
    u = USERS.get(api.arg("username").strip())
    if not u:
        return no("用户不存在")
    if not u["password"] or u["password"] != api.arg("password"):
        return no("密码错误")
    return {"a": "1", "b": "登录成功", "c": {"id": u["id"], "username": u["username"],
                                             "nicename": u["nicename"], "avatar": api.url(u["avatar"])}}


def user_reset(api):
    phone, pwd, code = api.arg("phone").strip(), api.arg("password"), api.arg("code")
    with LOCK:
        u = USERS.get(phone)
        if not u:
            return no("用户不存在")
        bad = check_code((phone, "5"), code)
        if bad:
            return no(bad)
        if not RULE.match(pwd):
            return no(BAD_PWD)
        if pwd != api.arg("repassword"):
            return no("两次输入的密码不一致")
        del CODES[(phone, "5")]
        u["password"] = pwd
    return ok("密码重置成功")


def user_oauth(api):
    openid = api.arg("g").strip()
    if not openid:
        return {"z": "0", "b": "缺少openid"}
    with LOCK:
        u = next((u for u in USERS.values() if u.get("openid") == openid), None)
        if not u:
            name, uid = "u" + md5(openid)[:9], next_user_id()
            u = USERS[name] = {"id": uid, "username": name, "password": "", "nicename": api.arg("j") or name,
                               "avatar": api.arg("k") or "img/u%s.png" % uid, "ptb": 0, "openid": openid,
                               "unionid": api.arg("m"), "rebates": [], "agent": api.arg("f")}
    return {"z": "1", "uu": u["id"], "r": u["nicename"], "b": u["username"]}


def user_ptb(api):
    u = find_user(api.arg("d"))
    return {"a": "1", "c": str(u["ptb"])} if u else no("用户不存在")


def user_rebates(api):
    u = USERS.get(api.arg("username"))
    if not u:
        return {"a": "0", "b": "用户不存在", "c": []}
    return {"a": "1", "c": [dict(r, gamename=BY_ID[r["gid"]]["gamename"] if r["gid"] in BY_ID else "")
                            for r in u["rebates"]]}


def pay_order(api):
    u, kind = USERS.get(api.arg("username")), api.arg("paytype")
    if not u:
        return {"code": "0", "msg": "用户不存在"}
    if kind not in ("wx", "zfb"):
        return {"code": "0", "msg": "不支持的支付方式"}
    try:
        amount = float(api.arg("amount"))
    except ValueError:
        amount = 0
    if amount <= 0:
        return {"code": "0", "msg": "金额错误"}
    amount = ("%.2f" % amount).rstrip("0").rstrip(".")
    oid = api.arg("orderid") or "%d%04d" % (time.time() * 1000, random.randint(0, 9999))
    subject, appid = api.arg("productname") or "平台币", api.arg("appid") or "stub" + kind
    with LOCK:
        ORDERS.append({"orderid": oid, "username": u["username"], "paytype": kind,
                       "amount": amount, "subject": subject, "paid": False})
    if kind == "wx":
        d = {"appid": appid, "partnerid": "1900000109", "prepayid": "wx" + md5(oid)[:26],
             "noncestr": md5(oid + str(random.random())), "timestamp": str(int(time.time())),
             "package": "Sign=WXPay"}
        d["sign"] = md5("&".join("%s=%s" % kv for kv in sorted(d.items()))).upper()
        return {"code": "1", "msg": "下单成功", "data": json.dumps(d)}
    q = urlencode({"app_id": appid, "out_trade_no": oid, "total_amount": amount, "subject": subject})
    return {"code": "1", "msg": "下单成功", "data": q + "&sign=" + md5(q)}


def qq_me(api):
    token = api.arg("access_token")
    if not token:
        body = {"error": 100016, "error_description": "access token check failed"}
    else:
        h = md5(token).upper()
        body = {"client_id": DATA["qq_client_id"], "openid": h, "unionid": "UID_" + h[:24]}
    return "callback( %s );\n" % json.dumps(body)


def wx_access_token(api):
    """WeChat's sign-in service: a sign-in code for the user's openid and a token."""
    code = api.arg("code").strip()
    if not code:
        return {"errcode": 40029, "errmsg": "invalid code"}
    openid, token = "WX-" + md5("openid" + code)[:16], md5("token%s%f" % (code, time.time()))
    with LOCK:
        WX_TOKENS[token] = openid
    return {"access_token": token, "expires_in": 7200, "openid": openid, "unionid": "WXU-" + openid[3:]}


def wx_userinfo(api):
    openid = api.arg("openid")
    if not openid or WX_TOKENS.get(api.arg("access_token")) != openid:
        return {"errcode": 40001, "errmsg": "invalid credential"}
    return {"openid": openid, "nickname": "微信用户" + openid[-4:], "headimgurl": api.url("img/%s.png" % openid)}


PREFIXES = ("jpush_", "box_", "game_", "user_", "pay_", "qq_", "wx_")
ROUTES = {n.replace("_", "/", 1): f for n, f in list(globals().items())
          if n.startswith(PREFIXES) and callable(f)}


def activity_page(path):
    """act/<gid>/<n>: the page of a game's n-th activity."""
    m = re.fullmatch(r"act/(\w+)/(\d+)", path)
    acts = BY_ID[m.group(1)]["activities"] if m and m.group(1) in BY_ID else []
    i = int(m.group(2)) - 1 if m else -1
    if 0 <= i < len(acts):
        g, a = BY_ID[m.group(1)], acts[i]
        return html_page(a["title"], "《%s》活动时间:%s,登录游戏即可参与。" % (g["gamename"], a["time"]))


def share_page(api):
    """welcome/jump?gid=&ag=: the page a shared address opens, with the game's download for that agent."""
    g = BY_ID.get(api.arg("gid"))
    if g:
        return html_page(g["gamename"], '%s</p><p><a href="%s">下载游戏</a>' % (g["gamenotice"], api.apk_url(g["id"], api.arg("ag"))))


# ---- HTTP ------------------------------------------------------------------------
class Handler(BaseHTTPRequestHandler):
    server_version = "GameBoxStub/1.0"

    def params(self, query):
        p = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        n = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(n) if n > 0 else b""
        text = body.decode("utf-8", "replace").strip()   # form-encoded or a JSON object
        if text.startswith("{"):
            try:
                obj = json.loads(text)
            except ValueError:
                obj = {}
            if isinstance(obj, dict):
                for k, v in obj.items():
                    p[k] = "" if v is None else v if isinstance(v, str) else json.dumps(v, ensure_ascii=False)
        elif text:
            p.update({k: v[-1] for k, v in parse_qs(text, keep_blank_values=True).items()})
        return p

    def send(self, code, ctype, body, extra=None):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            # files go out at a slow line's pace (16 KB per 40 ms), so that a download shows progress
            step = 16384 if ctype == APK_TYPE else max(1, len(body))
            try:
                for i in range(0, len(body), step):
                    self.wfile.write(body[i:i + step])
                    if step == 16384:
                        time.sleep(0.04)
            except (BrokenPipeError, ConnectionResetError):
                pass

    def send_json(self, obj, code=200):
        self.send(code, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def send_file(self, name):
        data, kind = file_bytes(name), APK_TYPE
        m = re.fullmatch(r"bytes=(\d+)-(\d*)", (self.headers.get("Range") or "").strip())
        if not m:
            return self.send(200, kind, data, {"Accept-Ranges": "bytes"})
        total, start = len(data), int(m.group(1))
        end = min(int(m.group(2) or total - 1), total - 1)
        if start > end:
            return self.send(416, kind, b"", {"Content-Range": "bytes */%d" % total})
        self.send(206, kind, data[start:end + 1], {"Content-Range": "bytes %d-%d/%d" % (start, end, total)})

    def handle_any(self):
        parts = urlsplit(self.path)
        path = parts.path.strip("/")
        p = self.params(parts.query)
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port
        if path in ROUTES:
            answer = ROUTES[path](Api(host, p))
            if isinstance(answer, str):
                return self.send(200, "text/plain; charset=utf-8", answer.encode("utf-8"))
            return self.send_json(answer)
        if path.startswith("img/") and path.endswith(".png") and len(path) > 8:
            return self.send(200, "image/png", png(path[4:-4]), {"Cache-Control": "max-age=3600"})
        if path.startswith("files/") and len(path) > 6:
            return self.send_file(path[6:])
        page = PAGES.get(path) or activity_page(path) or (path == "welcome/jump" and share_page(Api(host, p)))
        if page:
            return self.send(200, "text/html; charset=utf-8", page.encode("utf-8"))
        self.send_json({"a": "0", "b": "not found"}, 404)

    do_GET = do_POST = do_HEAD = handle_any


def main():
    ap = argparse.ArgumentParser(description="stand-in of the game-box server")
    ap.add_argument("--port", type=int, default=18080)
    httpd = ThreadingHTTPServer(("127.0.0.1", ap.parse_args().port), Handler)
    httpd.daemon_threads = True
    print("stub server on http://127.0.0.1:%d/" % httpd.server_port, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
