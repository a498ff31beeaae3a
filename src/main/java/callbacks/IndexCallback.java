package callbacks;

public interface IndexCallback {
    void onIndexSelected(int index);

    void onValuesSet(String key, String value);

    void onIndexChanged(int index);

    void onCountChanged(int count);
}
