package com.lanvozo.mine.ui.integral

/** The points expense bills (withdrawals, exchanges). */
class MyIntegralExpenseFragment : MyIntegralIncomeFragment() {
    override val recordType = 2
}
