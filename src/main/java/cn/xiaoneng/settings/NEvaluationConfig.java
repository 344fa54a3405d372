package cn.xiaoneng.settings;

import java.util.ArrayList;

/**
 * Evaluation options of a template. The chat settings carry no evaluation options (only the
 * enable_evaluate switch), so the list is empty and ValuationActivity offers its fixed levels.
 */
public class NEvaluationConfig {

    private final String siteId;
    private final String templateId;

    public NEvaluationConfig(String siteId, String templateId) {
        this.siteId = siteId;
        this.templateId = templateId;
    }

    public ArrayList<EvaluateInfo> getEvaluationConfigs() {
        return new ArrayList<>();
    }
}
