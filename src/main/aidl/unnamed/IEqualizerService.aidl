package unnamed;

/**
 * The calls that EQActivity makes on EQService. Band levels run -15..15 dB.
 */
interface IEqualizerService {
    int getBandLevel(int band);
    void setBandLevel(int band, int level);
    String[] getBandFrequencies();
    int getVolume();
    void setVolume(int volume);
    int getBassStrength();
    void setBassStrength(int strength);
    int getVirtualizerStrength();
    void setVirtualizerStrength(int strength);
    boolean isEnabled();
    void setEnabled(boolean enabled);
    void notifyPresetChanged(boolean refresh);
}
