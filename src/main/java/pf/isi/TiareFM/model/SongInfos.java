package pf.isi.TiareFM.model;

/**
 * The song on air. IsiPlayer declares a field of this type and calls nothing on it.
 */
public class SongInfos {
}
