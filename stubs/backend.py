#!/usr/bin/env python3
"""Stand-in for the brand's backend, which can't be had here.

Serves the brand's "About us" informations and the details it requires of its users from data.json
beside this file, the images under images/, and takes the user's update. Sign-in is not rebuilt:
every update comes from one signed-in user, whose details are kept in memory. An update whose e-mail
or CPF another user of data.json holds is refused with 409 and the field's name.

Usage: python3 stubs/backend.py [port]   (default 8080, the app's default webservice.url)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as data_file:
    DATA = json.load(data_file)
signed_in_user = {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, content_type="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        image = os.path.join(HERE, "images", os.path.basename(self.path))
        if self.path == "/brand/informations":
            informations = dict(DATA["informations"])
            informations["images"] = ["http://%s/%s" % (self.headers["Host"], path) for path in informations["images"]]
            self.answer(200, informations)
        elif self.path == "/brand/required-info":
            self.answer(200, DATA["required_info"])
        elif self.path.startswith("/images/") and os.path.isfile(image):
            with open(image, "rb") as image_file:
                self.answer(200, image_file.read(), "image/png")
        else:
            self.answer(404, {"error": "not found"})

    def do_PUT(self):
        if self.path != "/users/me":
            return self.answer(404, {"error": "not found"})
        try:
            details = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            if not isinstance(details, dict):
                raise ValueError("not an object")
        except ValueError:
            return self.answer(400, {"error": "unreadable body"})
        for field in ("email", "document"):
            if details.get(field) and any(user.get(field) == details[field] for user in DATA["other_users"]):
                return self.answer(409, {"field": field})
        signed_in_user.update(details)
        self.answer(200, signed_in_user)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
