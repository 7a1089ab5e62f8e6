/*
 * Three run states, each carrying a display label, such as Stop while running.
 */
package fennelor;

public enum RunState {
    RUNNING("Stop"), STOPPED("Start"), STOPPING("Wait...");
    
    private final String label;
    
    RunState(String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
}
