package con.music.songs.loader.tube;

/**
 * The group that owns ResolveEntry and PackageScoreSorter: the share targets that
 * ActionBarSherlock's ShareActionProvider ranks by use.
 */
final class ResolveGroup {
}
