#!/usr/bin/env python3
"""Stand-in for the movie API that Constants names: a small HTTP server on loopback answering
list_movies.json, movie_details.json and list_upcoming.json from movies.json beside it, and every
cover image with cover.png. Usage: python3 stubs/api.py PORT (0 takes any free port); it prints
"listening on http://127.0.0.1:PORT" once it listens."""
import json, os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "movies.json")) as f:
    DATA = json.load(f)


def number(params, name, default):
    """A number parameter is read from its leading digits: "10?limit=10" is 10."""
    digits = re.match(r"\d*", params.get(name, [""])[0]).group()
    return int(digits) if digits else default


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        params = parse_qs(url.query)
        base = "http://" + self.headers.get("Host", "127.0.0.1")
        if url.path.startswith("/img/"):
            with open(os.path.join(HERE, "cover.png"), "rb") as f:
                return self.answer(200, f.read(), "image/png")
        if url.path == "/api/v2/list_movies.json":
            term = params.get("query_term", [""])[0].lower()
            found = [m for m in DATA["movies"] if term in m["title"].lower()]
            limit, page = number(params, "limit", 20), number(params, "page", 1)
            movies = [self.movie(m, base) for m in found[(page - 1) * limit:page * limit]]
            data = {"movie_count": len(found), "limit": limit, "page_number": page, "movies": movies}
        elif url.path == "/api/v2/movie_details.json":
            wanted = params.get("movie_id", [""])[0]
            found = [self.movie(m, base) for m in DATA["movies"] if str(m["id"]) == wanted]
            if not found:
                return self.json(200, {"status": "error", "status_message": "Movie not found", "data": {}})
            data = {"movie": found[0]}
        elif url.path == "/api/v2/list_upcoming.json":
            upcoming = DATA["upcoming"][:number(params, "limit", len(DATA["upcoming"]))]
            upcoming = [dict(m, medium_cover_image=self.cover(m, base)) for m in upcoming]
            data = {"upcoming_movies_count": len(upcoming), "upcoming_movies": upcoming}
        else:
            return self.json(404, {"status": "error", "status_message": "Not found"})
        self.json(200, {"status": "ok", "status_message": "Query was successful", "data": data})

    @staticmethod
    def cover(movie, base):
        return "%s/img/%s.png" % (base, movie["imdb_code"])

    def movie(self, movie, base):
        torrent = dict(movie["torrent"], url="%s/torrent/%s" % (base, movie["imdb_code"]))
        shown = {k: v for k, v in movie.items() if k != "torrent"}
        shown.update(medium_cover_image=self.cover(movie, base), background_image=self.cover(movie, base),
                     torrents=[torrent])
        return shown

    def json(self, status, body):
        self.answer(status, json.dumps(body).encode(), "application/json")

    def answer(self, status, body, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
