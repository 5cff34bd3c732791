package com.torlevia.brandpos.lotto.ui;

/**
 * Rapidos games: identical flow to {@link LottoFragment}, showing only the
 * catalogue's rapidos games.
 */
public final class RapidosFragment extends LottoFragment {

    /**
     * Makes renderList keep only games flagged rapidos.
     */
    @Override
    protected boolean isRapidosCatalog() {
        return true;
    }
}
