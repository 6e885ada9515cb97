package con.music.songs.loader.tube;

/**
 * Told whether FileDeleteTask deleted its file.
 */
interface DeleteResultListener {
	void onDeleteResult(boolean status);
}
