package service;

import app.ime.CangjieInputService;

/**
 * Handler of the candidate pipeline: the service whose buffers the stages fill.
 */
public final class ImeServiceWrapper {
    public final CangjieInputService service;

    public ImeServiceWrapper(CangjieInputService service) {
        this.service = service;
    }
}
