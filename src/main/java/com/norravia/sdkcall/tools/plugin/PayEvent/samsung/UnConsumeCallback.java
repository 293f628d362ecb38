package com.norravia.sdkcall.tools.plugin.PayEvent.samsung;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.List;

/**
 * Owned consumable Samsung items that are not consumed yet. onFail may get a null ErrorVo.
 */
public interface UnConsumeCallback {
    void onSuccess(List<OwnedProductVo> ownedProductVos);

    void onFail(ErrorVo errorVo);
}
