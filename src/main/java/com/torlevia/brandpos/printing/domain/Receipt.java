package com.torlevia.brandpos.printing.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fully rendered receipt as a list of print commands. */
public final class Receipt {
    private final List<PrintCommand> commands;

    public Receipt(List<PrintCommand> commands) {
        // A defensive copy; a null list throws, so getCommands is never null on a constructed
        // receipt.
        this.commands = Collections.unmodifiableList(new ArrayList<PrintCommand>(commands));
    }

    public List<PrintCommand> getCommands() { return commands; }
}
