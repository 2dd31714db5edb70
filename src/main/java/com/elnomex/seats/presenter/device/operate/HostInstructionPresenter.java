package com.elnomex.seats.presenter.device.operate;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.HostInstructionContract;

/**
 * Description:机器使用指导
 */
public class HostInstructionPresenter extends RxPresenter<HostInstructionContract.View> implements HostInstructionContract.Presenter {

}
