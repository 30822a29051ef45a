#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here.

Usage: python3 stubs/api_server.py PORT [SETTINGS]   (SETTINGS defaults to api_server.json beside this file)

Every request is a form POST to /<page> with the headers version, session-id, uuid and app-channel;
every reply is HTTP 200 with {"code", "msg", "data"}: code 0 success, -100 session not valid, any
other code a failure told in msg. Users, their records and feedback live in memory for the run.
"""
import json
import os
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

SESSION_INVALID = -100
FAIL = 1


class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code = code
        self.msg = msg


class Api:
    def __init__(self, settings):
        self.settings = settings
        self.sessions = {}  # session_id -> openid
        self.records = {}  # openid -> {uuid: record}
        self.feedback = []

    def user(self, headers):
        openid = self.sessions.get(headers.get("session-id") or "")
        if openid is None:
            raise ApiError(SESSION_INVALID, "登录已失效，请重新登录")
        return openid

    @staticmethod
    def record_list(form):
        try:
            rows = json.loads(form.get("local_list") or "[]")
        except ValueError:
            raise ApiError(FAIL, "local_list 不是 JSON")
        return [row for row in rows if isinstance(row, dict) and row.get("uuid")]

    def store_new(self, openid, rows):
        mine = self.records.setdefault(openid, {})
        for row in rows:
            if row["uuid"] not in mine:
                row = {k: v for k, v in row.items() if k != "id"}
                row["uploaded"] = 1
                mine[row["uuid"]] = row
        return mine

    def version_check(self, form, headers):
        version = self.settings["version"]
        try:
            current = int(headers.get("version") or 0)
        except ValueError:
            current = 0
        return {
            "has": version["latest"] > current,
            "title": version["title"],
            "message": version["message"],
            "adv_url": version.get("adv_url", ""),
            "adv_title": version.get("adv_title", ""),
        }

    def oil_get_price(self, form, headers):
        province = (form.get("province") or "").replace("省", "")
        prices = self.settings["prices"].get(province)
        if prices is None:
            return {"has_position": False, "position": "未知地区", "today_price": "暂无油价",
                    "other_price": "", "oil_model": ""}
        model = self.settings["oil_model"]
        others = ["%s %s" % (name, price) for name, price in prices.items() if name != model]
        place = " ".join(p for p in (province, form.get("city"), form.get("district")) if p)
        return {
            "has_position": True,
            "position": place,
            "today_price": "%s <b>%s</b> 元/升" % (model, prices[model]),
            "other_price": "，".join(others),
            "oil_model": "常用油品：" + model,
        }

    def user_login(self, form, headers):
        openid = form.get("openid")
        if not openid or not form.get("access_token"):
            raise ApiError(FAIL, "QQ授权信息不完整")
        mine = self.store_new(openid, self.record_list(form))
        session_id = uuid.uuid4().hex
        self.sessions[session_id] = openid
        return {"session_id": session_id, "list": list(mine.values())}

    def user_get_openid(self, form, headers):
        return {"qq_openid": self.user(headers)}

    def oil_record_add(self, form, headers):
        openid = self.user(headers)
        local = self.record_list(form)
        local_uuids = {row["uuid"] for row in local}
        mine = self.store_new(openid, local)
        return {"add_list": [row for key, row in mine.items() if key not in local_uuids]}

    def oil_record_delete(self, form, headers):
        openid = self.user(headers)
        # a record the server never had is gone all the same, so the phone may delete its copy
        self.records.get(openid, {}).pop(form.get("terminal_uuid") or "", None)
        return None

    def site_feedback(self, form, headers):
        content = form.get("content") or ""
        if not content.strip():
            raise ApiError(FAIL, "内容不能为空")
        self.feedback.append(content)
        print("feedback stored:", content, flush=True)
        return None

    PAGES = {
        "version/check": (version_check, "ok"),
        "app/oil/get-price": (oil_get_price, "ok"),
        "app/user/login": (user_login, "登录成功"),
        "app/user/get-openid": (user_get_openid, "ok"),
        "app/oil-record/add": (oil_record_add, "同步成功"),
        "app/oil-record/delete": (oil_record_delete, "已删除"),
        "site/feedback": (site_feedback, "感谢您的反馈"),
    }

    def handle(self, page, form, headers):
        if page not in self.PAGES:
            return {"code": FAIL, "msg": "没有这个接口：" + page, "data": None}
        method, msg = self.PAGES[page]
        try:
            return {"code": 0, "msg": msg, "data": method(self, form, headers)}
        except ApiError as e:
            return {"code": e.code, "msg": e.msg, "data": None}


def make_handler(api):
    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length).decode("utf-8")
            form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
            reply = api.handle(self.path.strip("/"), form, self.headers)
            data = json.dumps(reply, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    return Handler


def main():
    port = int(sys.argv[1])
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_server.json")
    with open(path, encoding="utf-8") as f:
        api = Api(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), make_handler(api))
    print("API server on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
