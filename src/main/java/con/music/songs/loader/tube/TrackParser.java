package con.music.songs.loader.tube;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses an expandable playlist file, an extended M3U list of live streams, into a TrackInfo whose
 * entries are the streams as AudioItems. The list's own #PLAYLIST, #EXTART, #EXTALB and #EXTGENRE
 * lines fill the TrackInfo; each #EXTINF line titles the URL that follows it.
 */
class TrackParser {

	TrackInfo parse(InputStream in) throws IOException {
		TrackInfo info = new TrackInfo(this, (byte) 0);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String entryTitle = "";
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("#PLAYLIST:")) {
				info.title = value(line);
			} else if (line.startsWith("#EXTART:")) {
				info.artist = value(line);
			} else if (line.startsWith("#EXTALB:")) {
				info.album = value(line);
			} else if (line.startsWith("#EXTGENRE:")) {
				info.genre = value(line);
			} else if (line.startsWith("#EXTINF:")) {
				entryTitle = line.indexOf(',') < 0 ? "" : line.substring(line.indexOf(',') + 1).trim();
			} else if (line.length() > 0 && !line.startsWith("#")) {
				info.entries.add(new AudioItem(line, entryTitle, info.title, TrackType.STREAM,
						info.artist, info.album, ""));
				entryTitle = "";
			}
		}
		return info;
	}

	private static String value(String line) {
		return line.substring(line.indexOf(':') + 1).trim();
	}
}
