package callbacks;

public interface SectionCallback {
    void openEditSection(String completeUrl, String sectionName);
}
