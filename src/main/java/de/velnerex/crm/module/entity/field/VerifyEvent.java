/*
 * Carries one validation result from a field view to a level, together with the field that
 * produced it, so the receiver knows which field it concerns.
 */
package de.velnerex.crm.module.entity.field;

/**
 * A field's validation result, sent to the level whose tag it carries.
 */
public class VerifyEvent {

    /**
     * Raw type, since the sending field may hold any value type.
     */
    private final AbstractFieldView mSource;
    private final ValidVO mValidVO;
    private final String mFragmentTag;

    public VerifyEvent(AbstractFieldView source, ValidVO validVO, String fragmentTag, boolean answered) {
        mSource = source;
        mValidVO = validVO;
        mFragmentTag = fragmentTag;
    }

    public AbstractFieldView getSource() {
        return mSource;
    }

    public ValidVO getValidVO() {
        return mValidVO;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }
}
