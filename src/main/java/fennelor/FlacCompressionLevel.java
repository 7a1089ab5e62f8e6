/*
 * Lists FLAC compression levels 0 to 8; getLevel gives the number and toString a display label
 * marking 0 fast, 5 recommended, 8 slow.
 */
package fennelor;

public enum FlacCompressionLevel {
	FLAC_0(0, "0 - fast"),
	FLAC_1(1, "1"),
	FLAC_2(2, "2"),
	FLAC_3(3, "3"),
	FLAC_4(4, "4"),
	FLAC_5(5, "5 - recommended"),
	FLAC_6(6, "6"),
	FLAC_7(7, "7"),
	FLAC_8(8, "8 - slow");
	
	private final String description;
	private final int level;
	private FlacCompressionLevel(int level, String description){
		this.description = description;
		this.level = level;
	}
	public int getLevel(){
		return level;
	}
	@Override
	public String toString() {
		return description;
	}
}
