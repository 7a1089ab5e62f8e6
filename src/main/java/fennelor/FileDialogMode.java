package fennelor;

public enum FileDialogMode {
    
    /**
     * getCode returns these fixed values, not ordinal(); keep them when reordering.
     */
    OPEN(0), SAVE(1);
    
    private final int code;
    
    FileDialogMode(int c) {
        code = c;
    }
    
    public int getCode() {
	return this.code;
    }
}
