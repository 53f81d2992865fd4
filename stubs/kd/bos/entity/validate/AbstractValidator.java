/* Stand-in for the platform: the base of a validator, with its inputs and the messages it adds. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    /** A message that a validator adds: its level, the data entity and the text shown. */
    public record Message(String level, ExtendedDataEntity dataEntity, String text) {
    }

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private OperateOption option = new OperateOption();
    private final List<Message> messages = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public boolean isAddBillNoForContent() {
        return true;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage("Error", dataEntity, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage("FatalError", dataEntity, message);
    }

    private void addMessage(String level, ExtendedDataEntity dataEntity, String message) {
        String billNo = dataEntity.getBillNo();
        boolean lead = isAddBillNoForContent() && billNo != null && !billNo.isEmpty();
        messages.add(new Message(level, dataEntity, lead ? billNo + "：" + message : message));
    }

    void setInputs(String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    List<Message> getMessages() {
        return messages;
    }
}
