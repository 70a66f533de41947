/*
 * Starts the mappers in the inherited mappersGroup through startThread and blocks until each one
 * reports back, then empties the group. A CountDownLatch sized to the group is counted down once
 * for each completion or failure callback, and a failure also removes that mapper from the group.
 */
package ai.seq.mr.container;

import ai.mr.IContainer;
import ai.mr.IMapper;
import ai.mr.container.BaseContainer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs all grouped mappers and waits until each of them has completed or failed.
 */
public class CombineContainer extends BaseContainer implements IContainer {
  
  private CountDownLatch latch;

  public CombineContainer(){
    
  }
  
  @Override
  public void run() {
    try {
      // Waits out the latch left by an earlier run before replacing it; a batch that has finished
      // leaves its latch at zero.
      if(null != latch) {
        latch.await();
      }
      
      // The latch is created before startThread so that callbacks from fast mappers count down
      // this latch. A mapper that neither completes nor fails keeps run blocked.
      latch = new CountDownLatch(mappersGroup.size());
      
      super.startThread(mappersGroup, this);
      
      latch.await();
      
      mappersGroup.clear();
      
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onMapperComplete(String mapperName) {
	  latch.countDown();
  }

  @Override
  public void onMapperFail(String mapperName) {
    Iterator<Map.Entry<String, IMapper>> it = mappersGroup.entrySet().iterator();
    
    while(it.hasNext()) {
      Map.Entry<String, IMapper> entry = it.next();
      if(entry.getKey().equals(mapperName)) {
        it.remove();
      }
    }
    
    latch.countDown();
  }

  @Override
  public void onReducerComplete(String reducerName) {
	  
  }

  @Override
  public void onReducerFail(String reducerName) {
	  
  }

/**
 * Number of callbacks still outstanding in the current batch, or 0 before the first run.
 */
public long size() {
    if(null != latch) {
      return latch.getCount();
    } else{
      return 0;
    }
  }
}
